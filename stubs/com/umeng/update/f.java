// Stand-in for the Umeng update response (obfuscated name, not served): the stand-in never makes one.
package com.umeng.update;

public class f {
}
