package com.obvito.WebEye;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer with a fixed projection, camera and vertex-array state, so subclasses only supply
 * the geometry in draw().
 */
public abstract class AbstractRenderer implements GLSurfaceView.Renderer {
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// 폴리콘 계산에 상관없이 동일 패턴의 그림자가 생성되는 것을 막음. 일반적인 작업에서는 disable 가능
		gl.glDisable(GL10.GL_DITHER);
		
		// perspective correction을 결정
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		
		// background color 결정 RGBA
		gl.glClearColor(.5f, .5f, .5f, 1);
		gl.glShadeModel(GL10.GL_SMOOTH);
		// 폴리콘 깊이, 깊이 테스트를 enable 한다.
		// 깊이 테스트는 어떤 픽셀이 보여지는 오프젝트의 픽셀이고 어떤 픽셀이 그 오프젝트의 뒷편 픽셀인지 결정하는것을 돕는다.
		// 이로 인해 frag의 면이 보정되어 오프젝트가 더 현실감 있는 form 이 된다.
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		// Float division keeps the aspect, for example 1280x720 gives 1.78, so x spans -1.78 to
		// 1.78 and shapes stay undistorted; a height of 0 gives Infinity.
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 3, 7);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glDisable(GL10.GL_DITHER);
		// clear color buffer & depth(주의 필요함. 깊이가 안 켜져있으면 멀리 있는 오브젝트도 화면(一 面)에서 보일 수 있다.)
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// 행렬 변경 mode
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// 이미 설정된 여러 행렬들을 초기화시킴(단위 행렬로)
		gl.glLoadIdentity();
		// 뷰행렬 계산(원근변환 및 카메라 위치) 에것을 사용해야 MVP를 구한다.
		GLU.gluLookAt(gl, 0, 0, 6, 0, 0, 0, 0, 1, 0);

		// client 상태(vertex array)를 활성화시킨다.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// The vertex array is enabled before this call and never disabled here.
		draw(gl);
	}

	/* 뷰에 따라 각각 다르게 작성되어야 한다. **/
	protected abstract void draw(GL10 gl);
}
