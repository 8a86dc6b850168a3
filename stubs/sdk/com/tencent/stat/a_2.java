// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated names as the app calls them:
// a_2 = MtaSDkException), which is not available here.
package com.tencent.stat;

public class a_2 extends Exception {
}
