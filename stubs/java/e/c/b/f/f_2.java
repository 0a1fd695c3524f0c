/*
 * Stand-in for an outside library that the code names only by this obfuscated name
 * (e.c.b.f.f_2); the real library is not known. Only the members the code calls are here,
 * and they do nothing.
 */
package e.c.b.f;

import android.content.Context;

public class f_2 {

    public static f_2 a(Context context) {
        return new f_2();
    }

    public void b() {
    }
}
