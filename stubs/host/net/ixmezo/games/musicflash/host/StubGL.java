package net.ixmezo.games.musicflash.host;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Stands in for the phone's GPU: GL10 and GL20 as dynamic proxies (Robolectric's GLES20 cannot compile shaders). */
public final class StubGL {
    public static final AtomicLong gl20Calls = new AtomicLong();
    private static final AtomicInteger ids = new AtomicInteger(1);

    private StubGL() {}

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, m, args) -> {
                if (m.getName().equals("glGetString")) {
                    int name = (Integer) args[0];
                    if (name == GL10.GL_VERSION) return "OpenGL ES 2.0 stub";
                    if (name == GL10.GL_VENDOR) return "example";
                    if (name == GL10.GL_RENDERER) return "stub renderer";
                    if (name == GL10.GL_EXTENSIONS) return "";
                    return "";
                }
                return defaultValue(m.getReturnType());
            });
    }

    public static EGLConfig eglConfig() {
        return new EGLConfig() {};
    }

    /** GL20 that pretends shaders compile/link and hands out ids. */
    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> {
                gl20Calls.incrementAndGet();
                String n = m.getName();
                switch (n) {
                    case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
                    case "glGenFramebuffer": case "glGenRenderbuffer":
                        // Nothing is allocated on a GPU; every kind of object takes its id from
                        // one counter shared by all proxies, starting at 1.
                        return ids.getAndIncrement();
                    case "glGetString":
                        return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stub" : "";
                    case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                        return "";
                    case "glCheckFramebufferStatus":
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    case "glGetShaderiv": case "glGetProgramiv": {
                        int pname = (Integer) args[1];
                        IntBuffer b = (IntBuffer) args[2];
                        // Compile and link always report success, whatever the shader source,
                        // where real GL reports failures.
                        int v = (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0;
                        b.put(b.position(), v);
                        return null;
                    }
                    case "glGetIntegerv": {
                        IntBuffer b = (IntBuffer) args[1];
                        int pname = (Integer) args[0];
                        // Only the maximum texture size answers, with 4096; every other queried
                        // integer reads as 0.
                        b.put(b.position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                        return null;
                    }
                    default:
                        // Every other call draws or stores nothing and returns zero, false or
                        // null.
                        return defaultValue(m.getReturnType());
                }
            });
    }

    static Object defaultValue(Class<?> t) {
        if (t == void.class || !t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == char.class) return (char) 0;
        return null;
    }
}
