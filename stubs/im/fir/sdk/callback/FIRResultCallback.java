// Stand-in for the fir.im crash-report SDK, which no registry serves: what an upload reports back.
package im.fir.sdk.callback;

public abstract class FIRResultCallback {
    public abstract void onSuccess(String result);

    public abstract void onFailure(String result, int resultCode);

    public abstract void start();

    public abstract void finish();
}
