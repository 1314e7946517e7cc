// A plain stand-in of the Media for Mobile (org.m4m) progress listener, under the names the app
// calls: a(float) progress 0..1, a() started, b() done, c() paused, d() stopped, a(Exception) error.
package org.m4m;

public interface f {
    void a(float progress);

    void a();

    void b();

    void c();

    void d();

    void a(Exception exception);
}
