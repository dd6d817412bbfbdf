/*
 * Base callback for GsonRequest that funnels success and failure into one onResult(response,
 * error) method. Chainable setters turn on error toasts and choose main-thread delivery.
 * GsonRequest copies its cancel state in with setCanceled before each delivery, and a canceled
 * callback does not call onResult.
 */
package com.evvotix.yoyo.common.util.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.util.ToastNavigator;

import java.util.Map;

public abstract class HttpCallback<K> implements Response.ErrorListener{

  protected boolean showErrorToast;
  
  /**
   * Defaults to true, so results are delivered on the main thread unless a caller opts out.
   */
  private boolean runOnMainThread = true;
  private boolean canceled = false;

  public HttpCallback<K> enableErrorToast() {
    showErrorToast = true;
    return this;
  }
  
  public HttpCallback<K> setRunOnMainThread(boolean runOnMainThread) {
    this.runOnMainThread = runOnMainThread;
    return this;
  }
  
  public abstract void onResult(K response, VolleyError error);

  public void onResponse(K response, Map<String, String> headers) {
    if(canceled)
      return;
    onResult(response, null);
  }
  
  public HttpCallback<K> setCanceled(boolean canceled) {
    this.canceled = canceled;
    return this;
  }
  
  public boolean isRunOnMainThread() {
    return runOnMainThread;
  }
  
  public boolean isCanceled() {
      return canceled;
  }
  

  @Override
  public void onErrorResponse(VolleyError e) {
    e.printStackTrace();
    // The toast comes before the cancel check, so a canceled request still toasts when toasts are
    // enabled.
    if(showErrorToast) {
      ToastNavigator.makeToast(GlobalApplication.getInstance().getApplicationContext(), e.getMessage());
    }
    
    if(canceled) {
      return;
    }
    onResult(null, e);
  }

}
