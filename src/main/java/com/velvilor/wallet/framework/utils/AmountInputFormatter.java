/*
 * Normalises a money amount typed into an EditText and enables a button only for amounts of at
 * least one hundredth. It rewrites the field in place by truncating, prefixing or collapsing, then
 * returns the result. The text argument is only checked for emptiness; every edit reads the
 * field's own editable text.
 */
package com.velvilor.wallet.framework.utils;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.velvilor.wallet.bizbase.helper.ButtonThemer;

public class AmountInputFormatter {


    public static String formatAmountInput(EditText textView, String text,Button button) {
        if(TextUtils.isEmpty(text)) {
            if(button!=null){
                button.setEnabled(false);

                ButtonThemer.applyTextColor(button);
            }
          return ""  ;}
        CharSequence s = textView.getEditableText();
        //判断小数点后面是否有两位小数
        if (s.toString().contains(".")) {
            // The count of digits after the point is length − 1 − index: "12.345" gives 6 − 1 − 2
            // = 3, so it is cut to "12.34" and the cursor moves to the end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                textView.setText(s);
                textView.setSelection(s.length());
            }
        }
        //如果第一个字符是"."，则在前面加上"0"
        if (".".equals(s.toString().trim())) {
            // A lone "." becomes "0.", with the cursor placed after the point.
            s = "0" + s;
            textView.setText(s);
            textView.setSelection(2);

        }
        //如果第一个字符为"0"且长度大于1，且第二个字符不为"."，则只保留第一个字符
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            // "05" collapses to "0", while "0.5" is kept because its second character is the
            // point.
            if (!".".equals(s.toString().substring(1, 2))) {
                s=s.subSequence(0, 1);
                textView.setText(s);
                textView.setSelection(1);
            }
        }

        if(button!=null){
            try{

                // Enabled when value × 100 ≥ 1; "0.00" or a parse failure leaves the button
                // disabled.
                if(Float.valueOf(s.toString())*100>=1){
                    button.setEnabled(true);
                }else {
                    button.setEnabled(false);
                }
            }catch (Exception e){
                button.setEnabled(false);
            }
            ButtonThemer.applyTextColor(button);
        }
        return  s.toString();
    }

}
