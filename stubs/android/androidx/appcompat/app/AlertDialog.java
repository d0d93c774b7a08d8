// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX AppCompat library), which no reachable
// registry serves. It is the platform's AlertDialog; its Builder collects the title, message and
// buttons (or a list of items) and sets them on the dialog it creates.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Extends the platform AlertDialog here; the library's AlertDialog extends AppCompatDialog
 * instead.
 */
public class AlertDialog extends android.app.AlertDialog {
    private ListView mItemList;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return mItemList != null ? mItemList : super.getListView();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /** A tap on an item hands its index to the listener and closes the dialog. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mItems != null) {
                dialog.mItemList = new ListView(mContext);
                dialog.mItemList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mItems));
                dialog.mItemList.setOnItemClickListener((parent, view, which, id) -> {
                    mItemsListener.onClick(dialog, which);
                    dialog.dismiss();
                });
                // Items go into a plain ListView set as the dialog's custom view; the library
                // builds its item list inside its own dialog layout.
                dialog.setView(dialog.mItemList);
            }
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
