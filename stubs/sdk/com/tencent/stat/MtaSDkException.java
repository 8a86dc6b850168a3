// Stand-in for the Tencent MTA analytics SDK's MtaSDkException (com.tencent.stat), which is not available here.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
