/*
 * Stand-in for the GPU's EGL, which has no driver under Robolectric (on the test class path only,
 * ahead of android-all). getEGL() gives an EGL10 whose current context is always one stand-in
 * context; every other EGL call is ignored.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGLContext CURRENT = new EGLContextImpl(1);

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglGetCurrentContext")) {
					return CURRENT;
				}
				return EGLContextImpl.ignored(method.getReturnType());
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
