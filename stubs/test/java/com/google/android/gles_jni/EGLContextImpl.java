/*
 * Stand-in for a GPU context, which has no driver under Robolectric (on the test class path only,
 * ahead of android-all). Its GL (GL10 and GL11ExtensionPack) hands out texture and framebuffer
 * names from 1 up, keeps the bound framebuffer for glGetIntegerv, reports no error and a complete
 * framebuffer, and ignores every other call.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class EGLContextImpl extends EGLContext {

	private int mNextTexture = 1;
	private int mNextFramebuffer = 1;
	private int mBoundFramebuffer = 0;

	private final GL mGL = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
				switch (method.getName()) {
					case "glGenTextures":
						mNextTexture = fillNames((int[]) args[1], (int) args[2], (int) args[0], mNextTexture);
						return null;
					case "glGenFramebuffersOES":
						mNextFramebuffer = fillNames((int[]) args[1], (int) args[2], (int) args[0], mNextFramebuffer);
						return null;
					case "glBindFramebufferOES":
						mBoundFramebuffer = (int) args[1];
						return null;
					case "glGetIntegerv":
						if ((int) args[0] == GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES && args[1] instanceof int[]) {
							((int[]) args[1])[(int) args[2]] = mBoundFramebuffer;
						}
						return null;
					case "glCheckFramebufferStatusOES":
						return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
					case "glGetError":
						return GL10.GL_NO_ERROR;
					default:
						return ignored(method.getReturnType());
				}
			});

	public EGLContextImpl(long context) {
	}

	private static int fillNames(int[] names, int offset, int count, int next) {
		for (int i = 0; i < count; i++) {
			names[offset + i] = next++;
		}
		return next;
	}

	/** What an ignored call answers. */
	public static Object ignored(Class<?> returnType) {
		return returnType == boolean.class ? Boolean.FALSE : returnType == int.class ? Integer.valueOf(0) : null;
	}

	@Override
	public GL getGL() {
		return mGL;
	}
}
