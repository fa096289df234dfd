/*
 * Builds and shows the purchase dialog for a BasicPurchaseActivity. It inflates the purchase
 * layout, fills the price from Cache and wires the clicks: the header bumps a shared counter, the
 * buy button closes the dialog and then calls pay(), and the close control only dismisses it.
 */
package air.com.phrasepack.utils;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.activities.BasicPurchaseActivity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogsUtil {

    public static void showPurchaseDialog(final BasicPurchaseActivity purchaseActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(purchaseActivity);
        final View root = purchaseActivity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);
        builder.setView(root);

        // The dialog is created before any listener is attached so the anonymous handlers below
        // can capture it as a final variable and dismiss it.
        final AlertDialog dialog = builder.create();

        ImageView purchaseHeader = (ImageView) root.findViewById(R.id.purchase_header);
        purchaseHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Application.blob is a static counter shared across the app; each tap on the
                // header adds one and logs the new total.
                Application.blob++;
                Log.v("purchase dialog", "" + Application.blob);
            }
        });
        TextView purchase_price = (TextView) root.findViewById(R.id.purchase_price);
        Button purchaseButton = (Button) root.findViewById(R.id.purchase_button);
        purchase_price.setText(Cache.getInstance().getPrice());
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Dismissing first means the dialog is already gone when the activity's payment
                // flow starts.
                purchaseActivity.pay();
            }
        });

        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        TextView view = (TextView) root.findViewById(R.id.restore_button);
        dialog.show();


    }
}
