/*
 * Binds the add-phrase screen's views to the activity's fields and click handlers by looking each
 * one up by id in the given source. Every lookup is required, so inject must run after the layout
 * is in place. The record, delete and save buttons each get a debouncing listener that calls the
 * activity method of the same name. The save button is wired only for its click and is kept in no
 * field.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AddPhrasesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final air.com.phrasepack.activities.AddPhrasesActivity target, Object source) {
    View view;
    // The description string names both the field and the method, so a failed lookup reports which
    // binding had no view.
    view = finder.findRequiredView(source, R.id.button_record, "field 'btn_record' and method 'button_record'");
    target.btn_record = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.button_record();
        }
      });
    view = finder.findRequiredView(source, R.id.button_delete, "field 'button_delete' and method 'button_delete'");
    target.button_delete = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.button_delete();
        }
      });
    view = finder.findRequiredView(source, R.id.et_target, "field 'et_target'");
    target.et_target = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_target_phonetics, "field 'et_target_phonetics'");
    target.et_target_phonetics = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_native, "field 'et_native'");
    target.et_native = (EditText) view;
    view = finder.findRequiredView(source, R.id.button_save, "method 'button_save'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.button_save();
        }
      });
  }

  /**
   * Only the five stored references are cleared; the listeners that inject attached stay on their
   * views.
   */
  public static void reset(air.com.phrasepack.activities.AddPhrasesActivity target) {
    target.btn_record = null;
    target.button_delete = null;
    target.et_target = null;
    target.et_target_phonetics = null;
    target.et_native = null;
  }
}
