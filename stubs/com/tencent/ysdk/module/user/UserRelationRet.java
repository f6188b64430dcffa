/* Stand-in for Tencent YSDK's relation query result; this project reads none of it. */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
