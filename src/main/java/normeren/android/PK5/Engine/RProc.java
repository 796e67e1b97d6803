/*
 * Base for a game process. It keeps the engine listener, the UI and the UI's GL device for
 * subclasses, which must supply Start and the per-frame Run; End and Reset do nothing unless
 * overridden.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JOpenGLDevice;

/**
 * A game process driven by REngine from the GL view's frames.
 */
public abstract class RProc {
	protected final REngineListen _mListen;
	protected final RUI _mUI;
	protected final JOpenGLDevice _mD3D;

	public RProc(REngineListen inListen, RUI inUI) {
		_mListen = inListen;
		_mUI = inUI;
		_mD3D = inUI.GetD3D();
	}
	public abstract void RProc_Start();
	public abstract void RProc_Run();		// once a frame
	public void RProc_End() {
	}
	public void RProc_Reset() {			// the GL surface was (re)created
	}
}
