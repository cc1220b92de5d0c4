// Stand-in for the Umeng update listener (obfuscated name, not served).
package com.umeng.update;

public interface d {
	void a(int updateStatus, f response);
}
