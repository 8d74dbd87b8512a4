/*
 * Numeric password pad that keeps each key press only as a token from JNICrypto and trades the
 * full set for a ticket. Each attach rebuilds the key layout and starts a new token list. Key
 * presses arrive through SPKeyBoardTable's listener callbacks, and filling passwordLength starts
 * one of two paths: a background getTicket call whose result comes back through a WeakHandler, or
 * a synchronous native call followed by a SaveTmpRequest network call. Both paths report through
 * KeyboardListener.onResult, and getPassword exposes the ticket. Any delete clears a ticket
 * already obtained.
 */
package com.velvilor.wallet.framework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.request.SaveTmpRequest;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.response.SPSaveTmpPwdResp;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.analytics.EventNames;
import com.velvilor.wallet.framework.utils.WeakHandler;
import com.zaltedex.crypto.JNICrypto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SPSafeKeyboard extends LinearLayout implements
        SPKeyBoardTable.OnKeyboardActionListener {
  private KeyboardListener listener;
  private int passwordLength = 6;
  private SPKeyBoardTable keyBoard;
  /**
   * When true, the bar holding the hide-keyboard button is not built; it does not change how input
   * is stored.
   */
  private boolean hidePassword;
  /**
   * Tracked apart from view visibility by hide and show; starts true.
   */
  private boolean showing = true;
  private ArrayList<String> encryptedInputs;// 已加密的密码输入
  /**
   * Set only by a successful ticket response and cleared by any delete.
   */
  private String ticket;

  /**
   * Latest SaveTmpRequest call, cancelled before a new one and on detach.
   */
  private NetCall netCall;

  public interface KeyboardListener {
    void onInputChanged();//键盘输入一位

    void onInputComplete();//键盘输入达到规定长度

    void onResult(boolean success, String resultCode, String resultMsg);//键盘输入结果状态

    void onDelete(boolean all);//删除键盘输入状态
  }

  public SPSafeKeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs, 0);
  }

  @TargetApi(11)
  public SPSafeKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    loadAttributes(context, attrs, defStyleAttr);
  }

  public SPSafeKeyboard(Context context) {
    this(context, null);
  }

  private void loadAttributes(Context context, AttributeSet attrs,
                              int defStyleAttr) {
    TypedArray ty = context.obtainStyledAttributes(attrs,
            R.styleable.SPSafeKeyboard, defStyleAttr, 0);
    // Missing attributes fall back to 6 digits with the hide bar shown.
    passwordLength = ty.getInt(
            R.styleable.SPSafeKeyboard_wifipay_passwordLength, 6);
    hidePassword = ty.getBoolean(
            R.styleable.SPSafeKeyboard_wifipay_hidePassword, false);
    ty.recycle();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Runs on every attach, so reattaching starts a new token list and shuffles the key labels
    // again.
    init();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (netCall != null) {
      netCall.cancel();
    }
  }

  public void init() {
    encryptedInputs = new ArrayList<String>(passwordLength);
    // Crypto setup receives the password length and an environment label chosen by EnvConfig.
    JNICrypto.initCrypto(passwordLength, EnvConfig.isProductOrPre() ? "Prod"
            : "Test");
    List<TypedValue2> list = createKeyItems();
    buildKeyboard(getContext(), list);
  }

  private List<TypedValue2> createKeyItems() {
    int[] num = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
    List<TypedValue2> result = new ArrayList<TypedValue2>();
    // Labels come from JNICrypto, one per digit; index 0 goes to the 0 key and indexes 1 to 9 to
    // digits 1 to 9.
    String[] strNums = JNICrypto.createRandomArray(num.length);

    // Builds the 4x3 grid row by row: nine digit keys, then a bottom row of a blank cell, the 0
    // key and the delete button, 12 items in all.
    for (int i = 0; i < num.length - 1; i++) {
      TypedValue2 item = new TypedValue2("text", num[i], strNums[i + 1]);
      result.add(item);
    }
    result.add(new TypedValue2("empty", -1, "empty"));
    result.add(new TypedValue2("text", num[num.length - 1], strNums[0]));
    result.add(new TypedValue2("btn", R.drawable.wifipay_password_keyboard_delete, "btn"));

    return result;
  }

  private void buildKeyboard(Context context, List<TypedValue2> keys) {
    // On a rebuild the previous children are removed first so the rows are not duplicated.
    if (keyBoard != null) {
      removeAllViews();
    }
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);

    View view = new View(context);
    view.setBackgroundColor(0xffc6c6c6);
    // One-pixel grey divider along the top edge.
    addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

    // 隐藏键盘按钮栏
    if (!hidePassword) {
      LinearLayout layout = new LinearLayout(context);
      layout.setBackgroundResource(R.drawable.wifipay_virtual_keyboard_hide_bg);
      layout.setGravity(Gravity.CENTER);
      final int xxh_space = getResources().getDimensionPixelOffset(
              R.dimen.wifipay_xxh_space_98px);
      addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              xxh_space));

      ImageView iv = new ImageView(context);
      iv.setImageResource(R.drawable.wifipay_password_keyboard_hide);

      iv.setScaleType(ImageView.ScaleType.CENTER);

      final int padding = getResources().getDimensionPixelOffset(
              R.dimen.wifipay_padding_20);
      iv.setPadding(padding, 0, padding, 0);

      layout.setOnClickListener(hideClickListener);

      LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER_VERTICAL;
      layout.addView(iv, lp);
    }

    keyBoard = new SPKeyBoardTable(getContext(), 4, 3, keys);
    keyBoard.setListener(this);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            (int) (ScreenUtils.getDisplayHeight(getContext()) * 0.37f));
    addView(keyBoard, lp);
  }

  public void setListener(KeyboardListener listener) {
    this.listener = listener;
  }

  private View.OnClickListener hideClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      AutoTrackHelper.trackViewClick(v);
      hide();
    }
  };

  // 键盘是否显示
  public boolean isShowing() {
    return showing;
  }

  public void hide() {
    if (isShowing()) {
      showing = false;
      // INVISIBLE keeps the keyboard's layout space, so surrounding views do not move.
      setVisibility(INVISIBLE);
    }
  }

  // 显示键盘
  public void show() {
    if (!isShowing()) {
      showing = true;
      setVisibility(VISIBLE);
    }
  }

  public String getPassword() {
    // Returns the ticket, not the typed digits; null before a ticket arrives and after any delete.
    return ticket;
  }

  /**
   * 处理键盘输入
   *
   * @param text
   */
  @Override
  public void onKeyInput(String text) {
    // The background ticket task raises shiftActive, and the next key press clears it.
    if (keyBoard.shiftActive) {
      keyBoard.shiftActive = false;
    }

    // Once the token list is full, further keys are ignored until something is deleted.
    if (encryptedInputs.size() != passwordLength) {
      if (encryptedInputs.size() < passwordLength) {
        String str = JNICrypto.inputEncrypt(text);
        encryptedInputs.add(str);
        if (listener != null) {
          listener.onInputChanged();
        }
      }
      // Only the press that fills the last slot reaches this, e.g. the sixth press at the default
      // length, so a ticket is requested once per completed entry.
      if (encryptedInputs.size() == passwordLength) {
        if (listener != null) {
          listener.onInputComplete();
        }
        // EnvConfig chooses between the background getTicket path and the synchronous native call
        // with a network request.
        if (EnvConfig.isOtherEnabled()) {
          fetchTicketAsync();
        } else {
          requestTicket();
        }

      }
    }
  }

  /**
   * 删除键盘自定义输入
   *
   * @param all 是否全部删除
   */
  @Override
  public void onFunctionKey(boolean all) {

    // Any deletion invalidates a ticket obtained for the earlier entry.
    if (!TextUtils.isEmpty(ticket)) {
      ticket = null;
    }

    // With nothing typed the delete does nothing and onDelete is not called.
    if (encryptedInputs == null || encryptedInputs.size() == 0) {
      return;
    }
    if (all) {
      // Each token is released in JNICrypto before the list is cleared.
      for (String item : encryptedInputs) {
        JNICrypto.deleteEncrypt(item);
      }
      encryptedInputs.clear();
    } else {
      String item = encryptedInputs.remove(encryptedInputs.size() - 1);
      JNICrypto.deleteEncrypt(item);
    }
    if (listener != null) {
      listener.onDelete(all);
    }
  }

  //  用加密参数值到网关换取ticket
  private void requestTicket() {
    // Cancels any earlier request before starting a new one.
    if (netCall != null) {
      netCall.cancel();
    }
    // The native call runs on the calling thread; its result is read as JSON with a code and, for
    // code 100000, a data string.
    String value = JNICrypto.getTicketParameters(encryptedInputs.toArray(new String[0]), passwordLength);
    Logger2.log("NET_TAG", "getTicket params from so");
    String temp = null;
    String errorCode = null;
    String errorMessage = null;
    try {
      JSONObject jsonErrorMessage = new JSONObject(value);
      if (jsonErrorMessage.has("code")) {
        errorCode = jsonErrorMessage.getString("code");
      }
      if ("100000".equals(errorCode)) {
        errorMessage = jsonErrorMessage.getString("data");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(errorMessage)) {
      // data is read as &-separated key=value pairs and the first value entry is taken, e.g.
      // a=1&value=abc yields abc; pairs without exactly one = are skipped.
      String[] pair = errorMessage.split("&");
      for (String p : pair) {
        String[] xs = p.split("=");
        if (xs.length == 2 && "value".equals(xs[0])) {
          temp = xs[1];
          break;
        }
      }
    }
    // Without a value, the raw native result is reported and passed to the listener as the
    // message, along with the parsed code, which may be null.
    if (!TextUtils.isEmpty(temp)) {
      SaveTmpRequest saveTmpRequest = new SaveTmpRequest.SaveTmpRequestBuilder()
              .setValue(temp).build();
      netCall = saveTmpRequest.buildNetCall();
      netCall.execute(new GenericNetCallback<SPSaveTmpPwdResp>() {
        @Override
        public void onSuccess(@NonNull SPSaveTmpPwdResp obj, Object extra) {
          handleSuccess(obj, extra);
        }

        public void handleSuccess(@NonNull SPSaveTmpPwdResp result, Object extra) {
          // An empty resultObject counts as failure even though the call succeeded.
          ticket = result.resultObject;
          if (!TextUtils.isEmpty(ticket)) {
            if (listener != null) {
              listener.onResult(true, "0", "Success");
            }
          } else {

            if (listener != null) {
              listener.onResult(false, "0", "onSuccess, but empty ticket");
            }
            AnalyticsReporter.reportResponse(getContext(),
                    EventNames.commonWalletError, "8001", "onSuccess,resultMsg=empty ticket");

          }
        }

        @Override
        public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {

          // Login-expired codes go to the callback's default handling and do not reach the
          // listener.
          if (NetResponseCodes.getLoginExpiredCodes().contains(
                  errorInfo.getCode())) {
            return super.handleError(errorInfo, extra);
          }
          // The message joins the error text with the raw gateway message from the error extras.
          String errorMsg = String.format(Locale.CHINA, "%s(raw:%s)",
                  errorInfo.getMessage(),
                  errorInfo.getExtra("EXTRA_NET_RESULT_RAW_ERROR_MSG"));

          if (listener != null) {
            listener.onResult(false, "0", errorMsg);
          }
          AnalyticsReporter.reportResponse(getContext(),
                  EventNames.commonWalletError, "8001", "Gateway: resultCode = " + errorInfo.getCode() + ",resultMsg=" + errorMsg);

          return true;
        }
      });
    } else {
      AnalyticsReporter.reportResponse(getContext(),
              EventNames.commonWalletError, "8001", "gw1:resultCode = " + errorCode + ",resultMsg=" + value);
      if (listener != null) {
        listener.onResult(false, errorCode, value);
      }
    }
  }

  /**
   * Receives the background result as what 1 or 0, and the 30-second timeout as what 2.
   */
  private WeakHandler handler = new WeakHandler(new Handler.Callback() {
    private String resultCode;
    private String resultMsg;

    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == 2 && !EnvConfig.isProductOrPre()) {
        throw new IllegalArgumentException("jdoe === get ticket timeout ===");
      }
      // Drops the pending timeout message once a result arrives.
      handler.removeMessages(2);
      // Success is reported only when exactly passwordLength tokens are held; any other what=1
      // message is treated as a failure.
      if (msg.what == 1 && encryptedInputs.size() == passwordLength) {
        Bundle data = (Bundle) msg.obj;
        ticket = data.getString("ticket");
        resultCode = data.getString("resultCode");
        resultMsg = data.getString("resultMsg");
        listener.onResult(true, resultCode, resultMsg);
      } else {
        // With no payload, as when the native result is not valid JSON or a timeout arrives in
        // production, the code and message are reported as empty strings.
        if (msg.obj != null) {
          Bundle data = (Bundle) msg.obj;
          resultCode = data.getString("resultCode");
          resultMsg = data.getString("resultMsg");
        } else {
          resultCode = "";
          resultMsg = "";
        }
        listener.onResult(false, resultCode, resultMsg);
        AnalyticsReporter.reportResponse(getContext(),
                EventNames.commonWalletError, "8001", "so: ResultCode = "
                        + resultCode + ",resultMsg=" + resultMsg);
      }

      // While visible, the key labels are regenerated after each result, so the next entry sees a
      // new layout.
      if (isShowing()) {
        List<TypedValue2> list = createKeyItems();
        keyBoard.refreshTags(list);
      }

      return true;
    }
  });

  private void fetchTicketAsync() {
    // Tokens are copied on the calling thread, so deletes made during the request do not change
    // what is sent.
    final String[] inputs = encryptedInputs.toArray(new String[0]);
    ThreadPoolManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Runs on the shared thread pool, off the thread that handled the key press.
        String value = JNICrypto.getTicket(
                inputs, passwordLength, true);
        Bundle data = new Bundle();
        CryptResult rt = null;
        try {
          JSONObject rtObject = new JSONObject(value);
          rt = new CryptResult();
          if (rtObject.has("code")) {
            rt.code = rtObject.getString("code");
          }
          if (rtObject.has("msg")) {
            rt.msg = rtObject.getString("msg");
          }
          // Only code 000000 with a data object yields a ticket.
          if ("000000".equals(rt.code) && rtObject.has("data")) {
            rt.data = new CryptResult.CryptData();
            JSONObject rtData = rtObject.getJSONObject("data");
            if (rtData.has("ticket")) {
              rt.data.ticket = rtData.getString("ticket");
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          // The finally block posts the result message even when JSON parsing throws.
          Message msg = new Message();
          if (rt != null && "000000".equals(rt.code)) {
            msg.what = 1;
            data.putString("ticket", rt.data.ticket);
            data.putString("resultCode", rt.code);
            data.putString("resultMsg", rt.msg);
            msg.obj = data;
          } else {
            msg.what = 0;
            if (rt != null) {
              data.putString("resultCode", rt.code);
              data.putString("resultMsg", rt.msg);
              msg.obj = data;
            }
          }
          keyBoard.shiftActive = true;
          handler.sendMessage(msg);
        }
      }
    });
    // Posted after the task is submitted; the handler removes it when a result arrives first.
    handler.sendEmptyMessageDelayed(2, 30000);
  }

  /*****
   * for so process ticket value.
   */
  @Keep
  public static class CryptResult {
    public static class CryptData {
      public String ticket;
    }

    public String msg;
    public String code;
    public CryptResult.CryptData data;
  }
}
