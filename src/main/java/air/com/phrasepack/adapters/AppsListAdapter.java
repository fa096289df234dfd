/*
 * Builds the rows of the other-apps dialog from a fixed table of iso code and name pairs, dropping
 * the entry whose code equals Constant.KEY_TARGET_WORLD. The constructor fills the adapter once,
 * in table order, and getView binds each Product to a recycled or newly inflated app_item row.
 */
package air.com.phrasepack.adapters;

import air.com.phrasepack.Constant;
import air.com.phrasepack.R;
import air.com.phrasepack.entities.Product;
import air.com.phrasepack.utils.AssetsUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the other-apps dialog: every language pack of the series but this one, each with the
 * drawable named by its iso code and its name.
 */
public class AppsListAdapter extends ArrayAdapter<Product> {

    /**
     * Each entry is {iso, display name}. The iso becomes the Product's id and is also passed to
     * AssetsUtil as the name of the icon drawable.
     */
    private static final String[][] PACKS = {
            {"ara", "Arabic"}, {"cca", "Cantonese"}, {"ceb", "Cebuano"}, {"cma", "Mandarin"},
            {"dan", "Danish"}, {"dut", "Dutch"}, {"euk", "English (UK)"}, {"eus", "English (US)"},
            {"fin", "Finnish"}, {"fra", "French"}, {"ger", "German"}, {"hin", "Hindi"},
            {"ids", "Indonesian"}, {"ita", "Italian"}, {"jpn", "Japanese"}, {"kor", "Korean"},
            {"mly", "Malay"}, {"mya", "Burmese"}, {"pol", "Polish"}, {"por", "Portuguese"},
            {"rus", "Russian"}, {"spa", "Spanish"}, {"srp", "Serbian"}, {"swe", "Swedish"},
            {"tga", "Tagalog"}, {"tha", "Thai"}, {"tur", "Turkish"}, {"ukr", "Ukrainian"},
            {"vie", "Vietnamese"}};

    public AppsListAdapter(Context context, int textViewResourceId) {
        super(context, R.layout.app_item, textViewResourceId);
        for (String[] pack : PACKS) {
            // The match is an exact string comparison. With a key of "fra" the list holds the
            // other 28 packs, and a key that matches no entry leaves all 29.
            if (!pack[0].equals(Constant.KEY_TARGET_WORLD)) {
                add(new Product(pack[0], pack[1]));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous product, so the icon and the name below must
        // both be set on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
        Product product = getItem(position);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(
                AssetsUtil.getDrawableResourseByName(getContext(), product.getIso()));
        ((TextView) view.findViewById(R.id.app_name)).setText(product.getName());
        return view;
    }
}
