/*
 * Adapts a list of phrase items into rows whose collapsed header shows the phrase in the chosen
 * script, a colored stripe, a formality label and a lock for trial-locked items. onItemClick
 * closes every item, marks the tapped one open and redraws; getView then inflates an expanded
 * panel with play, favorite and open buttons and the target, phonetic and native texts. Group
 * phrases hold an @@@ placeholder: after the expand animation, startTimer measures it and
 * showQuickAction offers sub-items, and picking one fills the placeholder in all three texts and
 * records the sub-item's audio id. Panel buttons, playback and the quick-action handler all read
 * selectedItem, mSubFileId and isSpecific, so onItemClick must have run first.
 */
package air.com.phrasepack.adapters;

import air.com.phrasepack.Cache;
import air.com.phrasepack.Constant;
import air.com.phrasepack.R;
import air.com.phrasepack.activities.AddPhrasesActivity;
import air.com.phrasepack.activities.BasicPurchaseActivity;
import air.com.phrasepack.activities.FullScreenActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.entities.CustomSpan;
import air.com.phrasepack.entities.SpecificItem;
import air.com.phrasepack.quickaction.ActionItem;
import air.com.phrasepack.quickaction.QuickAction;
import air.com.phrasepack.quickaction.QuickAction.OnActionItemClickListener;
import air.com.phrasepack.quickaction.QuickAction.OnDismissListener;
import air.com.phrasepack.utils.AssetsUtil;
import air.com.phrasepack.utils.DialogsUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhrasesAdapter extends ArrayAdapter<ContentItem>
  implements OnActionItemClickListener, OnClickListener {

  private static String TAG = "air.com.phrasepack.PhrasesAdapter";

  /**
   * Passed to the span coordinate calculation that positions the quick-action anchor.
   */
  public RelativeLayout              mParentView;
  List<ContentItem>                  mItems;
  private final Activity             mContext;
  /**
   * Records which table the current quick-action entries came from, so the choice handler looks
   * the id up in the same one.
   */
  private boolean                    isSpecific;
  private OnDismissListener          mOnDismissListener;
  private QuickAction                quickAction;
  /**
   * Item last chosen in onItemClick; playback and the open button use its file id and category
   * rather than the tapped view's item.
   */
  private ContentItem                selectedItem;
  /**
   * Favorite ids loaded once in the constructor and replaced only by updateFavs; row colors and
   * favorite icons are read from this collection.
   */
  private Collection<Long>           mFavsIds;
  /**
   * Audio id of the sub-item last picked from the quick action; cleared on each onItemClick and
   * used as the middle clip of playAudio and as the "sub" extra.
   */
  private String                     mSubFileId = "";

  public PhrasesAdapter(
    List<ContentItem> items,
    Activity context, int resource, RelativeLayout parentRelativeLayout
  ) {
    // The list is not handed to super, which is why getItem and getCount below read mItems
    // instead.
    super( context, resource );
    this.mItems = items;
    this.mContext = context;
    this.mParentView = parentRelativeLayout;
    mFavsIds = Cache.getInstance().getFavoritesIds();
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent ) {
    final ViewHolder finalHolder;

    // The first use inflates the row and caches its child views in a ViewHolder tag; a recycled
    // row reuses that holder, including any expanded panel still attached to it.
    if ( convertView == null ) {
      LayoutInflater inflater = ( (LayoutInflater) mContext
        .getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
      convertView = inflater.inflate( R.layout.phrase_item, null );
      finalHolder = new ViewHolder();
      finalHolder.colorContainer = (RelativeLayout) convertView
        .findViewById( R.id.color_container );

      finalHolder.frameLayout = (FrameLayout) convertView
        .findViewById( R.id.frameLayout );
      finalHolder.formal = (TextView) convertView
        .findViewById( R.id.formal );
      finalHolder.lock = (ImageView) convertView
        .findViewById( R.id.lock );
      finalHolder.phrase = (TextView) convertView
        .findViewById( R.id.phrase );

      convertView.setTag( finalHolder );

    } else {
      finalHolder = (ViewHolder) convertView.getTag();
    }


    final ContentItem contentItem = mItems.get( position );
    String phrase;
    Cache cache = Cache.getInstance();
    // The script setting picks the header text: phonetic, target language, or the local text by
    // default.
    if ( cache.getScriptSettingsId() == R.id.in_phonetics ) {

      phrase = contentItem.getTargetPhonetic( contentItem.main_cat );

    } else if ( cache.getScriptSettingsId() == R.id.target_language ) {

      phrase = contentItem.getTargetText( contentItem.main_cat );

    } else {

      phrase = contentItem.getLocalText( contentItem.main_cat );
    }
    if ( phrase.contains( "@@@" ) ) {
      phrase = phrase
        .replace( "@@@", "[" + AssetsUtil
          .getStringResourceByName( contentItem.subfield_key, mContext ) + "]" );
      contentItem.isGroup = true;
    }
    finalHolder.phrase.setText( phrase );

    if ( contentItem.isGroup ) {
      finalHolder.colorContainer
        .setBackgroundResource( R.color.blue_light );
    } else {
      finalHolder.colorContainer
        .setBackgroundResource( android.R.color.white );
    }

    // The stripe color and padding come from updateColorIndicator, with favorite status taken from
    // the adapter's id snapshot.
    updateColorIndicator( contentItem, finalHolder, mFavsIds.contains( contentItem.getId() ) );


    // Formality codes "f" and "i" show a label; any other value hides it and frees its space.
    if ( contentItem.formal.equalsIgnoreCase( "f" ) ) {

      finalHolder.formal
        .setText( mContext.getString( R.string.formal ) );
      finalHolder.formal.setVisibility( View.VISIBLE );

    } else if ( contentItem.formal.equalsIgnoreCase( "i" ) ) {

      finalHolder.formal
        .setText( mContext.getString( R.string.informal ) );
      finalHolder.formal.setVisibility( View.VISIBLE );

    } else {
      finalHolder.formal.setVisibility( View.GONE );
    }

    // Items with trial 0 stay locked until the full version is bought; INVISIBLE keeps the icon's
    // space in the layout.
    if ( contentItem.trial == 0
      && !Cache.getInstance().isFullVersion() ) {
      finalHolder.lock.setVisibility( View.VISIBLE );
    } else {
      finalHolder.lock.setVisibility( View.INVISIBLE );
    }

    // Three cases follow: an open item with no panel gets one inflated; an open item whose holder
    // already has a panel is collapsed and closed; anything else has its panel removed. The last
    // two only act when the list has more than one item, so a single-item list stays expanded.
    if ( contentItem.isOpen && finalHolder.inflatedView == null ) {

      Animation animationIn = AnimationUtils
        .loadAnimation( mContext, R.anim.inflate_in_animation );
      animationIn.setAnimationListener( new AnimationListener() {

        @Override
        public void onAnimationStart( Animation animation ) {
        }

        @Override
        public void onAnimationRepeat( Animation animation ) {
        }

        @Override
        public void onAnimationEnd( Animation animation ) {

          // After the expand animation, favorites, groups and items with essential above 1 keep
          // the 15-pixel left stripe; groups then schedule the quick action, so the placeholder
          // span is measured once the panel is on screen.
          if ( mFavsIds.contains( contentItem.getId() ) ) {
            finalHolder.frameLayout.setPadding( 15, 0, 0, 0 );
          }

          if ( contentItem.isGroup ) {
            finalHolder.frameLayout.setPadding( 15, 0, 0, 0 );
          }

          if ( contentItem.essential > 1 ) {
            finalHolder.frameLayout.setPadding( 15, 0, 0, 0 );
          }

          if ( contentItem.isGroup ) {

            startTimer( finalHolder, contentItem.subfield_key );
          }
        }
      } );

      finalHolder.inflatedView = View
        .inflate( mContext, R.layout.view_stub_layout, null );
      finalHolder.buttonPlay = (ImageView) finalHolder.inflatedView.findViewById( R.id.play );
      finalHolder.buttonPlay.setOnClickListener( this );
      // Each panel control carries the holder and the item under the action_info and
      // action_settings tag keys; onClick reads them back with the same keys, so the two must stay
      // in step.
      finalHolder.buttonPlay.setTag( R.id.action_info, finalHolder );
      finalHolder.buttonPlay.setTag( R.id.action_settings, contentItem );
      // The active icon is set up front when onItemClick will autoplay, which it does only for
      // non-group items with autoplay enabled.
      if ( !contentItem.isGroup && Cache.getInstance().getAutoPlaySettings() ) {
        finalHolder.buttonPlay.setImageResource( R.drawable.icon_play_active );
      } else {
        finalHolder.buttonPlay.setImageResource( R.drawable.icon_play_norm );
      }

      finalHolder.buttonFavorite = (ImageView) finalHolder.inflatedView
        .findViewById( R.id.favs );
      finalHolder.buttonFavorite.setOnClickListener( this );

      if ( mFavsIds.contains( contentItem.getId() ) ) {
        finalHolder.buttonFavorite.setImageResource( R.drawable.icon_fav_norm );
      } else {
        finalHolder.buttonFavorite.setImageResource( R.drawable.icon_not_fav );
      }

      finalHolder.buttonFavorite.setTag( R.id.action_info, finalHolder );
      finalHolder.buttonFavorite.setTag( R.id.action_settings, contentItem );

      finalHolder.buttonOpen = (ImageView) finalHolder.inflatedView
        .findViewById( R.id.open );
      finalHolder.buttonOpen.setOnClickListener( this );
      finalHolder.buttonOpen.setTag( R.id.action_info, finalHolder );
      finalHolder.buttonOpen.setTag( R.id.action_settings, contentItem );

      finalHolder.phraseContainer = (RelativeLayout) finalHolder.inflatedView
        .findViewById( R.id.phrases_container );
      finalHolder.phraseContainer.setOnClickListener( this );
      finalHolder.phraseContainer
        .setOnLongClickListener( new View.OnLongClickListener() {
          @Override
          public boolean onLongClick( final View arg0 ) {
            // Long press opens the editor only for user-made phrases, recognised by a file id
            // containing "own" or an empty one; returning true consumes the press either way, so
            // no click follows.
            if ( contentItem.file_id.contains( "own" ) || contentItem.file_id.isEmpty() ) {
              Intent i = new Intent(
                getContext(),
                AddPhrasesActivity.class );
              i.putExtra( "id", "" + contentItem.getId() );
              getContext().startActivity( i );
            }
            return true;
          }
        } );
      finalHolder.phraseContainer.setTag( R.id.action_info, finalHolder );
      finalHolder.phraseContainer.setTag( R.id.action_settings, contentItem );

      finalHolder.targetText = (TextView) finalHolder.inflatedView
        .findViewById( R.id.targetText );
      finalHolder.targetTextPhonetic = (TextView) finalHolder.inflatedView
        .findViewById( R.id.targetTextPhonetic );

      // Phonetics show only when the user enabled them and the language has them; show can still
      // hide the view when the item has no phonetic text.
      if ( !( Cache.getInstance().getPhoneticFlag() && Constant.hasPhonetics ) ) {
        finalHolder.targetTextPhonetic.setVisibility( View.GONE );
      } else {

        finalHolder.targetTextPhonetic.setVisibility( View.VISIBLE );
      }

      finalHolder.nativeTextView = (TextView) finalHolder.inflatedView
        .findViewById( R.id.nativeText );
      show( contentItem, finalHolder );

      finalHolder.frameLayout.addView( finalHolder.inflatedView );
      finalHolder.inflatedView.startAnimation( animationIn );

      convertView.setLayoutParams( new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT,
        finalHolder.inflatedView.getHeight() ) );

    } else if ( contentItem.isOpen && finalHolder.inflatedView != null && mItems.size() > 1 ) {

      Animation animationOut = AnimationUtils
        .loadAnimation( mContext, R.anim.inflate_out_animation );

      // The out animation starts and the panel is removed at once; the item is marked closed and
      // any open quick action goes with it.
      finalHolder.inflatedView.startAnimation( animationOut );

      finalHolder.frameLayout.removeView( finalHolder.inflatedView );
      finalHolder.inflatedView = null;
      contentItem.isOpen = false;
      if ( quickAction != null ) {
        quickAction.dismiss();
      }
    } else {

      if ( mItems.size() > 1 ) {
        finalHolder.frameLayout.removeView( finalHolder.inflatedView );
        finalHolder.inflatedView = null;
        contentItem.isOpen = false;
      }
    }
    return convertView;
  }

  /**
   * Priority is favorite, then essential above 0, then group, then plain; the first three draw a
   * 15-pixel colored stripe through left padding, while plain items lose the padding only when
   * closed.
   */
  private void updateColorIndicator( ContentItem contentItem, ViewHolder viewHolder,
    boolean isFavorite ) {

    if ( isFavorite ) {
      viewHolder.frameLayout.setBackgroundResource( R.color.blue_fav );
      viewHolder.frameLayout.setPadding( 15, 0, 0, 0 );
    } else if ( contentItem.essential > 0 ) {
      viewHolder.frameLayout
        .setBackgroundResource( R.color.main_orange );
      viewHolder.frameLayout.setPadding( 15, 0, 0, 0 );
    } else if ( contentItem.isGroup ) {
      viewHolder.frameLayout
        .setBackgroundResource( R.color.blue_light );
      viewHolder.frameLayout.setPadding( 15, 0, 0, 0 );
    } else {
      viewHolder.frameLayout
        .setBackgroundResource( R.color.yellow_light );
      if ( !contentItem.isOpen ) {
        viewHolder.frameLayout.setPadding( 0, 0, 0, 0 );
      }
    }

  }

  /**
   * Fills the expanded panel. "@" becomes "_" in the target and phonetic texts and the result is
   * also kept as the view tag, so an @@@ placeholder turns into the "___" that the quick-action
   * handler later replaces with the chosen sub-item.
   */
  private void show( ContentItem contentItem, ViewHolder finalHolder ) {
    String phonetic = contentItem.getTargetPhonetic( contentItem.main_cat );
    if ( phonetic.equals( "" ) ) {
      finalHolder.targetTextPhonetic.setVisibility( View.GONE );
    } else {
      phonetic = phonetic.replace( "@", "_" );
      finalHolder.targetTextPhonetic.setText( phonetic );
      // The phonetic tag is set only for non-empty phonetics, which is why the quick-action
      // handler checks it for null.
      finalHolder.targetTextPhonetic.setTag( phonetic );
    }

    String targetText = contentItem.getTargetText( contentItem.main_cat ).replace( "@",
      "_" );
    finalHolder.targetText.setText( targetText );
    finalHolder.targetText.setTag( targetText );

    String nativeText = contentItem.getLocalText( contentItem.main_cat );


    // Items without an audio file id hide the play button.
    if ( contentItem.file_id.isEmpty() ) {
      finalHolder.buttonPlay.setVisibility( View.INVISIBLE );
    }

    // For groups the span runs from "[" up to but not including "]"; the holder is tagged under
    // bt_about and the raw @@@ text under action_info so the quick-action choice can rebuild the
    // line.
    if ( contentItem.isGroup ) {

      finalHolder.stub = AssetsUtil
        .getStringResourceByName( contentItem.subfield_key, mContext );
      finalHolder.nativeTextSpannable = new SpannableString(
        nativeText.replace(
          "@@@", "[" + finalHolder.stub + "]" ) );
      finalHolder.that = new CustomSpan();
      finalHolder.nativeTextSpannable.setSpan(
        finalHolder.that,
        finalHolder.nativeTextSpannable.toString().indexOf( "[" ),
        finalHolder.nativeTextSpannable.toString().indexOf( "]" ),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
      finalHolder.nativeTextView.setText( finalHolder.nativeTextSpannable );
      finalHolder.nativeTextView.setTag( R.id.bt_about, finalHolder );
      finalHolder.nativeTextView.setTag( R.id.action_info, nativeText );
    } else {
      finalHolder.nativeTextView.setText( nativeText );
    }

    finalHolder.nativeText = nativeText;
  }

  /**
   * Two chained 250 ms delays, about half a second in all. Timer threads post to Handlers created
   * here on the calling thread: the first measures the span's screen position into spannableView,
   * the second may show the quick action.
   */
  private void startTimer( final ViewHolder holder, final String subfield_key ) {

    final Handler handler1 = new Handler( new Handler.Callback() {
      @Override
      public boolean handleMessage( Message msg ) {
        // The popup is dropped if the selected item was closed or its quick-action flag cleared
        // during the delay, for example by another tap.
        if ( selectedItem.isOpen && selectedItem.isQuickAction ) {

          showQuickAction( holder, subfield_key );
        }
        return false;
      }
    } );

    final Handler handler = new Handler( new Handler.Callback() {
      @Override
      public boolean handleMessage( Message message ) {

        holder.spannableView = holder.that
          .calculateSpannableCoordinates(
            holder.nativeTextView,
            holder.nativeTextSpannable,
            holder.that,
            mContext,
            mParentView
          );

        Timer timer1 = new Timer();
        timer1.schedule( new TimerTask() {
          @Override
          public void run() {
            handler1.sendEmptyMessage( 0 );
          }
        }, 250 );
        return false;
      }
    } );

    Timer timer = new Timer();
    timer.schedule( new TimerTask() {
      @Override
      public void run() {
        handler.sendEmptyMessage( 0 );
      }
    }, 250 );

  }

  /**
   * Entries are ContentItem sub-items of the key, or SpecificItem ones when there are none. The
   * popup anchors at spannableView, so startTimer must have measured it; the panel-tap path reuses
   * the last measurement.
   */
  private void showQuickAction( ViewHolder object, String subfield_key ) {

    quickAction = new QuickAction( mContext, 1,
      object.nativeTextView, object.targetText, object.targetTextPhonetic );

    List<ContentItem> items = ContentItem.getSubItems( subfield_key );

    if ( items.size() == 0 ) {
      List<SpecificItem> itemsS = SpecificItem
        .getSubItems( subfield_key );

      for ( SpecificItem contentItem : itemsS ) {
        ActionItem item = new ActionItem( contentItem.getId(), contentItem
          .getLocalText() );
        item.setSticky( true );
        quickAction.addActionItem( item );
      }
      isSpecific = true;
    } else {
      for ( ContentItem contentItem : items ) {
        ActionItem item = new ActionItem( contentItem.getId(), contentItem
          .getLocalText( contentItem.main_cat ) );
        item.setSticky( true );
        quickAction.addActionItem( item );
      }
      isSpecific = false;
    }

    // setup the action item click listener
    quickAction.setOnActionItemClickListener( this );
    quickAction.setOnDismissListener( mOnDismissListener );
    quickAction.show( object.spannableView );
  }

  @SuppressWarnings("unused") private TextView createTextView( String text ) {
    TextView tv = new TextView( mContext );
    tv.setText( text );
    tv.setTextColor( mContext.getResources().getColor( android.R.color.darker_gray ) );
    tv.setTextSize( 17 );
    return tv;
  }

  public void setOnDismissListener( OnDismissListener listener ) {
    this.mOnDismissListener = listener;
  }

  /**
   * Both overrides read mItems because the list was never given to the ArrayAdapter superclass.
   */
  public ContentItem getItem( int position ) {
    return mItems.get( position );
  }

  public int getCount() {
    return mItems.size();
  }

  /**
   * Replacing the list does not redraw; callers still need notifyDataSetChanged.
   */
  public void setItems( List<ContentItem> items ) {
    this.mItems = items;
  }

  /**
   * Closes every item and stops audio first, so at most one row is open. Locked items show the
   * purchase dialog and stay closed; others are opened, autoplayed if enabled and not a group, and
   * redrawn so getView expands them.
   */
  public void onItemClick( View view, int i ) {

    resetState();

    selectedItem = mItems.get( i );
    mSubFileId = "";

    if ( selectedItem.trial == 0
      && !Cache.getInstance().isFullVersion() ) {
      Log.i( TAG, "context " + mContext.toString() );
      try {

        // The cast needs the adapter's activity to be a BasicPurchaseActivity; any exception from
        // the cast or the dialog is swallowed, so the tap then has no effect.
        DialogsUtil.showPurchaseDialog( (BasicPurchaseActivity) mContext );
      } catch ( Exception e ) {

        //nothing to do
      }


    } else {
      selectedItem.isOpen = true;
      selectedItem.isQuickAction = true;

      if ( !selectedItem.isGroup && Cache.getInstance().getAutoPlaySettings() ) {
        // The holder comes from the row's tag set in getView; main_cat 99 routes to playOwnAudio
        // instead of playAudio.
        ViewHolder holder = (ViewHolder) view.getTag();
        if ( selectedItem.main_cat == 99 ) {
          playOwnAudio( "", holder );
        } else {
          playAudio( "", holder );
        }
      }
      notifyDataSetChanged();
    }
  }

  private void playOwnAudio( final String fileId, final ViewHolder holder ) {
    Log.i( TAG, "play part 1" );
    // Plays selectedItem's own recording and resets the play icon when it ends.
    AssetsUtil.playOwnAudio( selectedItem.file_id, mContext, new OnCompletionListener() {
      @Override
      public void onCompletion( MediaPlayer mediaPlayer ) {
        holder.buttonPlay.setImageResource( R.drawable.icon_play_norm );
      }
    } );

  }

  /**
   * Plays selectedItem's file; if a sub file id is given, plays that next and then the main file
   * again if it exists. The play icon returns to normal at the end of whichever chain runs, so
   * playAudio("s1", h) plays main, s1, main.
   */
  private void playAudio( final String fileId, final ViewHolder holder ) {
    Log.i( TAG, "play part 1" );
    AssetsUtil.playAudio( selectedItem.file_id, mContext, false,
      new OnCompletionListener() {
        @Override
        public void onCompletion( MediaPlayer mediaPlayer ) {
          if ( !fileId.equals( "" ) ) {
            Log.i( TAG, "play part 2" );
            AssetsUtil.playAudio( fileId, mContext, false,
              new OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mediaPlayer ) {
                  if ( AssetsUtil
                    .fileExist( selectedItem.file_id,
                      mContext ) ) {

                    Log.i( TAG, "play part 3" );
                    AssetsUtil
                      .playAudio(
                        selectedItem.file_id,
                        mContext,
                        true,
                        new OnCompletionListener() {
                          @Override
                          public void onCompletion(
                            MediaPlayer mediaPlayer
                          ) {
                            holder.buttonPlay
                              .setImageResource( R.drawable.icon_play_norm );
                          }
                        }

                      );
                  } else {

                    holder.buttonPlay.setImageResource( R.drawable.icon_play_norm );
                  }
                }
              }

            );
          } else {
            if ( holder.buttonPlay != null ) {
              holder.buttonPlay.setImageResource( R.drawable.icon_play_norm );
            }
          }
        }
      }

    );
  }

  /**
   * Clears open and quick-action flags on every item and stops playback; it does not redraw, so
   * callers call notifyDataSetChanged when needed.
   */
  public void resetState() {
    for ( ContentItem element : mItems ) {
      element.isOpen = false;
      element.isQuickAction = false;
    }

    AssetsUtil.stopAudio();
  }

  public void resetQuickActionState() {
    // Needs an earlier onItemClick, since selectedItem is only set there.
    selectedItem.isQuickAction = false;
  }

  /**
   * Handles a quick-action choice: the native text is rebuilt from its raw tag with @@@ replaced
   * by the chosen title, and the target and phonetic texts have "___" replaced by the sub-item's
   * texts. The sub-item is looked up in the table isSpecific names, and its file id becomes
   * mSubFileId so later play and open include it.
   */
  public void onItemClick(
    QuickAction source, int pos, long actionId, TextView dTv, TextView targetTv,
    TextView phoneticTv
  ) {
    ActionItem actionItem = source.getActionItem( pos );
    String selected = actionItem.getTitle();

    String targetText;
    String phoneticText;
    String fileId;

    String nativeText = (String) dTv.getTag( R.id.action_info );
    dTv.setText( nativeText.replace( "@@@", selected ) );
    source.dismiss();

    if ( isSpecific ) {
      SpecificItem item = SpecificItem.getItemForId( actionId );

      targetText = item.getTargetText();
      phoneticText = item.getTargetPhonetic();
      fileId = item.file_id;

    } else {
      ContentItem item = ContentItem.getItemForId( actionId );

      targetText = item.getTargetText( item.main_cat );
      phoneticText = item.getTargetPhonetic( item.main_cat );
      fileId = item.file_id;
    }

    targetTv.setText( ( (String) targetTv.getTag() ).replace( "___", targetText ) );

    String targetTvPhTag = (String) phoneticTv.getTag();
    if ( targetTvPhTag != null ) {
      phoneticTv.setText( targetTvPhTag.replace( "___", phoneticText ) );
    }



    ViewHolder holder = (ViewHolder) dTv.getTag( R.id.bt_about );
    mSubFileId = fileId;
    // With autoplay on, the whole main, sub, main chain starts right away.
    if ( Cache.getInstance().getAutoPlaySettings() ) {
      holder.buttonPlay.setImageResource( R.drawable.icon_play_active );
      playAudio( fileId, holder );
    } else {
      holder.buttonPlay.setImageResource( R.drawable.icon_play_norm );
    }
  }

  @Override
  public void onClick( View v ) {

    ViewHolder holder = (ViewHolder) v.getTag( R.id.action_info );
    ContentItem contentItem = (ContentItem) v.getTag( R.id.action_settings );
    // Handles the panel controls; each one identifies its holder and item through the tags set in
    // getView.
    switch ( v.getId() ) {
      case R.id.favs:
        updateFavs( contentItem, holder );
        break;
      case R.id.open:
        // Passes the texts as currently shown, including any filled-in placeholder, plus the
        // chosen sub file id, to the full-screen screen.
        Intent intent = new Intent( mContext, FullScreenActivity.class );

        intent.putExtra( "target", holder.targetText.getText().toString() );

        intent.putExtra( "targetF", holder.targetTextPhonetic.getText().toString() );
        intent.putExtra( "native", holder.nativeTextView.getText().toString() );
        intent.putExtra( "sub", mSubFileId );
        intent.putExtra( "fid", selectedItem.file_id );
        intent.putExtra( "isGroup", selectedItem.isGroup );
        intent.putExtra( "category_id", "" + selectedItem.main_cat );
        mContext.startActivity( intent );
        break;
      case R.id.phrases_container:

        // Tapping the panel of a group reopens the quick action; for other items it replays the
        // audio.
        if ( contentItem.isGroup ) {
          selectedItem.isQuickAction = true;
          showQuickAction( holder, contentItem.subfield_key );
        } else {
          holder.buttonPlay.setImageResource( R.drawable.icon_play_active );
          if ( selectedItem.main_cat == 99 ) {
            playOwnAudio( "", holder );
          } else {
            playAudio( "", holder );
          }
        }
        break;
      case R.id.play:
        holder.buttonPlay.setImageResource( R.drawable.icon_play_active );
        // Group play includes the chosen sub file; before any choice mSubFileId is empty, so only
        // the main file plays.
        if ( contentItem.isGroup ) {
          playAudio( mSubFileId, holder );
        } else {
          if ( selectedItem.main_cat == 99 ) {
            playOwnAudio( "", holder );
          } else {
            playAudio( "", holder );
          }
        }
        break;

    }
  }

  private void updateFavs( ContentItem contentItem, ViewHolder holder ) {
    // The returned collection replaces the adapter's snapshot, so other rows use the new status
    // the next time they are drawn.
    mFavsIds = contentItem.changeFavoriteStatus();

    boolean isFavorite = mFavsIds.contains( contentItem.getId() );

    if ( isFavorite ) {
      holder.buttonFavorite.setImageResource( R.drawable.icon_fav_norm );
    } else {
      holder.buttonFavorite.setImageResource( R.drawable.icon_not_fav );
    }

    updateColorIndicator( contentItem, holder, isFavorite );
  }

  /**
   * Header views are set once on inflation; panel fields are replaced whenever a panel is
   * inflated, and the span fields are filled only for group items.
   */
  private static class ViewHolder {

    public RelativeLayout colorContainer;
    public FrameLayout frameLayout;
    public TextView formal;
    public TextView phrase;
    public ImageView lock;

    public View inflatedView;

    public RelativeLayout phraseContainer;
    public TextView targetText;
    public TextView targetTextPhonetic;

    public ImageView buttonPlay;
    public ImageView buttonFavorite;
    public ImageView buttonOpen;
    public TextView nativeTextView;

    public SpannableString nativeTextSpannable;
    public String stub;
    public CustomSpan that;
    public ImageView spannableView;
    public String nativeText;

  }
}
