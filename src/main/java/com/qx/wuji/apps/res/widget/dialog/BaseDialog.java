/*
 * A dialog built from the wuji_alert_dialog layout. In onCreate, its title panel, button panel and
 * divider2 are shown or hidden by the flags of the builder that made it. Builder.create makes the
 * dialog through onCreateDialog, which a builder subclass can override, and then links itself to
 * that dialog. A dialog made with the constructor directly shows every part. ViewHelper finds the
 * body container by id, so it works only after onCreate has set the content view.
 */
package com.qx.wuji.apps.res.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qx.wuji.apps.R;

/**
 * The runtime's dialog frame (layout wuji_alert_dialog): a title, a body that subclasses fill
 * through getViewHelper(), and a button panel. The builder chooses which parts show.
 */
public class BaseDialog extends Dialog {
    /**
     * Set by Builder.create; when it is null, every part of the dialog shows.
     */
    private Builder builder;
    private final ViewHelper viewHelper = new ViewHelper();

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuji_alert_dialog);
        boolean showTitle = builder == null || builder.showTitle;
        boolean showButtons = builder == null || builder.showButtons;
        findViewById(R.id.dialog_title_panel).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_panel).setVisibility(showButtons ? View.VISIBLE : View.GONE);
        // divider2 follows the button flag and is hidden together with the button panel.
        findViewById(R.id.divider2).setVisibility(showButtons ? View.VISIBLE : View.GONE);
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /** Reaches the dialog's body once the dialog is created. */
    public class ViewHelper {
        public ViewGroup getBodyViewContainer() {
            return (ViewGroup) findViewById(R.id.dialog_custom_content);
        }

        public void setBodyComponent(View body) {
            ViewGroup container = getBodyViewContainer();
            // Any earlier body is removed first, so the container ends up holding only the given
            // view.
            container.removeAllViews();
            container.addView(body);
        }
    }

    public static class Builder {
        protected final Context context;
        private boolean showButtons = true;
        private boolean showTitle = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder showButtons(boolean show) {
            showButtons = show;
            return this;
        }

        public Builder showTitle(boolean show) {
            showTitle = show;
            return this;
        }

        /**
         * Builder subclasses override this to make a dialog subclass; create still links the
         * builder to whatever it returns.
         */
        protected BaseDialog onCreateDialog(Context context) {
            return new BaseDialog(context, R.style.NoTitleDialog);
        }

        public BaseDialog create() {
            BaseDialog dialog = onCreateDialog(context);
            dialog.builder = this;
            return dialog;
        }
    }
}
