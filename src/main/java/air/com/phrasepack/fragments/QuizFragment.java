/*
 * Runs a multiple-choice phrase quiz: each question shows one phrase as a prompt and four answer
 * buttons, one of them holding the matching translation. The phrase list is loaded once into a
 * static field, off the main thread if needed, and then init and next run on the main thread
 * through a Handler. next draws the prompt and options, onClick scores a tap, and a correct tap
 * ends in startTimer, which calls next again after one second. Once mCurrentStep passes
 * numberQuestions a finish dialog shows the counts. The options menu toggles phonetics and sets
 * the direction and the question count, and the last two are persisted through Cache.
 */
package air.com.phrasepack.fragments;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.Constant;
import air.com.phrasepack.R;
import air.com.phrasepack.activities.GenderActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.utils.AssetsUtil;
import air.com.phrasepack.utils.AutoResizeTextView;
import air.com.phrasepack.utils.ScreenshotUtil;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuizFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "fragments.QuizFragment";
    /**
     * Static, so the list is shared by every instance of this fragment and is fetched at most once
     * unless it is cleared elsewhere.
     */
    private static List<ContentItem> mItems;

    /**
     * Index (0 to 3) of the option button holding the right answer; onClick compares each button's
     * action_info tag against it.
     */
    private int correctPosition;
    private ContentItem currentItem;
    private TextView original;
    /**
     * Set once the right option is tapped, so later taps on the same question are ignored; next
     * resets it, and the timer only advances while it is true.
     */
    private boolean isCorrect;
    private ViewStub viewStub;

    private int mCurrentNumber;
    /**
     * Incremented at the start of each next call, so with 10 questions steps 1 to 10 show
     * questions and step 11 opens the finish dialog.
     */
    private int mCurrentStep;
    private int correctCount;
    private int wrongCount;
    /**
     * Indexes already used as wrong options for the current question, so no distractor repeats; it
     * is emptied after each question's options are built.
     */
    private ArrayList<Integer> itemsNumbers = new ArrayList<Integer>();
    /**
     * True means the prompt is in the target language (text or phonetics) and the options are
     * native text; false reverses this.
     */
    private boolean from_target = false;
    /**
     * When true, next picks from_target by coin flip for every question (direction code 0).
     */
    private boolean random_dir = true;

    private View inflatedView;
    private AlphaAnimation alphaUp;
    private AlphaAnimation alphaDown;
    /**
     * Chooses phonetic spelling over plain target text wherever target-language text is shown.
     */
    private boolean isTranscription;
    /**
     * The four option views of the current question, kept so switchTranscription can rewrite them
     * in place.
     */
    private ArrayList<TextView> views;
    private View rootView;

    /**
     * Holds the pending advance-to-next-question task so it can be cancelled in onStop or replaced
     * by a newer startTimer call.
     */
    private Timer timer;
    private boolean isDefaultFonetic;
    /**
     * Default of 10, replaced from Cache in onCreateView; the menu offers 5, 10, 15, 20, 30 or 50.
     */
    private int numberQuestions = 10;



    public static QuizFragment newInstance() {
        QuizFragment fragment = new QuizFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,   Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_quiz, container, false);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initAnimation();
        mCurrentStep = 0;
        trParent = (LinearLayout)rootView.findViewById(R.id.tr_parent);
        setHasOptionsMenu(true);

        // The Handler is built on the main thread, so init runs there even when the message comes
        // from the loader thread. The message is only handled after onCreateView returns, so the
        // direction and question count read below are already set when the first question is
        // drawn.
        final Handler initHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                init(rootView);

                return false;
            }
        });



        if (mItems == null) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    mItems = ContentItem.getList();

                    initHandler.sendEmptyMessage(0);
                }
            });
            thread.start();
        } else {
            initHandler.sendEmptyMessage(0);
        }
        // Reading these after posting the init message is still in time, because the queued
        // message waits until this method has returned.
        numberQuestions = Cache.getInstance().getNumberQuestions();

        Log.v(TAG, "numberQuestions " + numberQuestions);

        int qDir =  Cache.getInstance().getDirection();
        Log.v(TAG, "getDirection " + qDir);
        // Direction codes: 0 is random per question, 1 is target-language prompt, 2 is
        // native-language prompt. Any other value keeps the field defaults (random).
        switch(qDir) {
            case 0: random_dir = true; break;
            case 1: from_target = true; random_dir = false;  break;
            case 2: from_target = false; random_dir = false; break;
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.quiz_menu, menu);

        MenuItem phontoggle = menu.findItem(R.id.menu_action_quiz_phonetics);
        if (!Constant.hasPhonetics) {

            phontoggle.setVisible(false);
        }

    }


    @Override
    public void onStop() {
        super.onStop();

        // Cancelling stops a scheduled next call from firing after the fragment is no longer
        // visible.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:



                // Audio is stopped in both layouts, but only phones navigate back; on a tablet the
                // item is just consumed.
                AssetsUtil.stopAudio();

                if (!Application.isTablet) {
                    getActivity().onBackPressed();
                }
                return true;



            case R.id.menu_action_quiz_phonetics:


                transcriptQuiz();
                return true;
            case R.id.menu_action_quiz_direction:

                // Maps the current fields back to a dialog index: random gives 0, from_target
                // gives 1, otherwise 2.
                int selIndex = (!from_target?2:1);
                if (random_dir)  { selIndex = 0;}

                final CharSequence[] items = new CharSequence[3];

                items[0] = "spa < > "+Application.NATIVE_ISO;
                items[1] = "spa > "+Application.NATIVE_ISO;
                items[2] = Application.NATIVE_ISO+" > spa";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getActivity().getString(R.string.quiz_direction));
                builder.setSingleChoiceItems(items, selIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                switch (item) {
                                    case 0: random_dir = true;  break;
                                    case 1: from_target = true; random_dir = false;  break;
                                    case 2: from_target = false; random_dir = false; break;
                                }
                                // The choice is stored and persisted at once, but the question on
                                // screen is not rebuilt; with code 0, next draws a new coin flip
                                // for each question.
                                Cache.setDirection(item);
                            }
                        });

                AlertDialog levelDialog = builder.create();
                levelDialog.setCanceledOnTouchOutside(true);

                levelDialog.show();
                return true;
            case R.id.menu_action_quiz_questions:

                int selQIndex = 0;

                // A count not among the listed values leaves index 0 preselected.
                switch (numberQuestions) {
                    case 5: selQIndex = 0; break;
                    case 10: selQIndex = 1; break;
                    case 15: selQIndex = 2; break;
                    case 20: selQIndex = 3; break;
                    case 30: selQIndex = 4; break;
                    case 50: selQIndex = 5; break;
                }

                final CharSequence[] items2 = new CharSequence[6];

                items2[0] = "5 "+getActivity().getString(R.string.questions);
                items2[1] = "10 "+getActivity().getString(R.string.questions);
                items2[2] = "15 "+getActivity().getString(R.string.questions);
                items2[3] = "20 "+getActivity().getString(R.string.questions);
                items2[4] = "30 "+getActivity().getString(R.string.questions);
                items2[5] = "50 "+getActivity().getString(R.string.questions);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

                builder2.setTitle(getActivity().getString(R.string.quiz_questions));
                builder2.setSingleChoiceItems(items2, selQIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                switch (item) {
                                    case 0: numberQuestions = 5;  break;
                                    case 1: numberQuestions = 10;  break;
                                    case 2: numberQuestions = 15; break;
                                    case 3: numberQuestions = 20; break;
                                    case 4: numberQuestions = 30; break;
                                    case 5: numberQuestions = 50; break;
                                }
                                // The new count is checked at the next call to next, so lowering
                                // it below the current step ends the quiz on the next advance.
                                Cache.setNumberQuestions(numberQuestions);


                            }
                        });

                AlertDialog levelDialog2 = builder2.create();
                levelDialog2.setCanceledOnTouchOutside(true);

                levelDialog2.show();

                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    LinearLayout trParent;
    private void init(View view) {

        Log.v(TAG, "init pp here ");
        original = (TextView)view.findViewById(R.id.translation);
        Log.v(TAG, "originl "+original);


        try {
            // The fragment may be detaching by the time the loader's message arrives; any
            // exception from next is logged rather than thrown.
            if (!isRemoving() && getActivity() != null) {
                next();
            }
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    private static boolean getRandomBoolean() {
        return Math.random() < 0.5;
    }

    private void next() {

        // Clearing isCorrect and starting a new views list come first, so taps and phonetic
        // toggles apply only to the new question.
        isCorrect = false;

        views = new ArrayList<TextView>();

        //check end of questions
        mCurrentStep++;

        // Flipped before the end check, so a random direction is chosen even for the call that
        // ends the quiz.
        if (random_dir) {
            from_target = getRandomBoolean();
        }

        if (mCurrentStep > numberQuestions) {

            showFinishDialog();

        }else {

        // Removes the previous question's four options before new ones are added.
        trParent.removeAllViews();

        // Resets the prompt to 60 sp on every question.
        original.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);

        try{
            // Animation failures are swallowed so they cannot stop the question from being built.
            YoYo.with(Techniques.SlideInRight).duration(300).playOn(getActivity().findViewById(R.id.translation));

            YoYo.with(Techniques.FadeIn).duration(300).playOn(getActivity().findViewById(R.id.tr_parent));
        }catch (Exception e) {}
        Log.e(TAG, "mItems size: "+mItems.size());
        // pick a phrase of at least 15 chars ending in '.', '?' or '!'
        do {
            // The loop only ends once a phrase of 15 or more characters ending in '.',
            // '?' or '!' is found, so a list with none of these never returns.
            mCurrentNumber = (int) (Math.random() * mItems.size());

            currentItem = mItems.get(mCurrentNumber);
        }
        while( (currentItem.getTargetText(currentItem.main_cat).length() < 15) || currentItem.getTargetText(currentItem.main_cat).charAt(currentItem.getTargetText(currentItem.main_cat).length()-1) != '.' && currentItem.getTargetText(currentItem.main_cat).charAt(currentItem.getTargetText(currentItem.main_cat).length()-1) != '?' && currentItem.getTargetText(currentItem.main_cat).charAt(currentItem.getTargetText(currentItem.main_cat).length()-1) != '!');

        // In target-to-native mode the phrase audio plays as soon as the question appears; in the
        // other mode it plays only after a correct answer in onClick.
        if (from_target) {
            if (isTranscription) {
                original.setText(currentItem.getTargetPhonetic(currentItem.main_cat));
            } else {

                    original.setText(currentItem.getTargetText(currentItem.main_cat));
            }


            Log.v(TAG, "from_target ");

            AssetsUtil.playAudio(currentItem.file_id, getActivity(), false, null);



        } else {


            // In native-to-target mode the prompt is always local text, and this call relabels the
            // options according to the phonetics toggle.
            original.setText(currentItem.getLocalText(currentItem.main_cat));


            switchTranscription();
        }
        Log.v(TAG, "original" + currentItem.getLocalText(currentItem.main_cat));

        int sizeTitle = 4;
        // Picks a uniform slot 0 to 3; for example 0.62 times 4 truncates to 2, so the third
        // option is correct.
        correctPosition = (int) (Math.random() * sizeTitle);

        for (int i = 0; i < sizeTitle; i++) {
            Log.v(TAG, "sizeTitle " + i);
            addTRView(i, correctPosition, trParent);
        }

        // Cleared here rather than at the start of the method, so the list starts empty for the
        // next question.
        itemsNumbers = new ArrayList<Integer>();


        original.setVisibility(View.VISIBLE);
        Log.v(TAG, "next 6");

            // When makeScreenshots is set, the window is captured and GenderActivity is opened 3
            // seconds later from the timer thread.
            if (Application.makeScreenshots) {
                ScreenshotUtil.makeShot(getActivity().getWindow().getDecorView().getRootView(), "quiz");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Log.d("SSHOTS","forward");
                        Intent intent = new Intent(getActivity(), GenderActivity.class);
                        startActivity(intent);

                    }
                }, 3000);

            }

        }
    }

    private void showFinishDialog() {
        final View view;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_finish_quiz, null);
        builder.setView(view);
        TextView correct_count = (TextView)view.findViewById(R.id.correct_count);
        correct_count.setText(correct_count.getText()+ " " +correctCount);

        TextView wrong_count = (TextView)view.findViewById(R.id.wrong_count);
        wrong_count.setText(wrong_count.getText()+" "+wrongCount);

        // Ratio of right to total taps, where every wrong tap counts; for example 10 correct and 3
        // wrong gives about 0.77.
        Double score = (double) correctCount / (correctCount+wrongCount);

        String scoreText;
        scoreText = getResources().getString(R.string.quiz_completed_completed);

        // The checks run in increasing order and each later match overwrites scoreText: 0.77 gives
        // notbad, 0.9 gives great, and 25 of 26 (about 0.96) gives awesome. A 0/0 ratio is NaN,
        // fails every check and keeps the completed text.
        if ( score > 0.75) {
            scoreText = getResources().getString(R.string.quiz_completed_notbad);
        }
        if (score > 0.89) {
            scoreText = getResources().getString(R.string.quiz_completed_great);
        }
        if (score > 0.96) {
            scoreText = getResources().getString(R.string.quiz_completed_awesome);
        }
        TextView tv_text2 = (TextView)view.findViewById(R.id.quiz_completed_completed);
        tv_text2.setText(scoreText);

        final AlertDialog dialog = builder.create();
        Button startQuiz = (Button) view.findViewById(R.id.another_quiz);
        startQuiz.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                startQuizAgain();
                dialog.dismiss();
            }
        });
        Button back = (Button) view.findViewById(R.id.back);
        back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                dialog.dismiss();

                // On phones "back" leaves the screen; on tablets it restarts the quiz instead.
                if (!Application.isTablet) {
                    getActivity().onBackPressed();
                }else {
                    startQuizAgain();
                }
            }
        });

        dialog.show();

    }
    private void startQuizAgain() {
        // Counters are zeroed and the title refreshed before next, which moves mCurrentStep to 1.
        mCurrentStep = 0;
        wrongCount = 0;
        correctCount = 0;
        updateBar();

        try {
            if (!isRemoving() && getActivity() != null) {
                next();
            }
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void addTRView(int currentPosition, int correctPosition, LinearLayout layout) {
        // Builds one option button. The action_info tag stores its slot index for scoring, and the
        // plain tag stores the ContentItem it shows, for switchTranscription.
        AutoResizeTextView textView = new AutoResizeTextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setBackgroundColor(getResources().getColor(R.color.blue));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(20,0,20,0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        textView.setTag(R.id.action_info, currentPosition);

        // The correct slot shows currentItem in the direction opposite to the prompt: local text
        // for a target prompt, otherwise phonetics or target text.
        if (currentPosition == correctPosition) {


            // The correct option carries its ContentItem in both directions, because the direction
            // dialog can make switchTranscription rewrite this question's options.
            if (from_target) {
                textView.setText(currentItem.getLocalText(currentItem.main_cat));
            } else {
                if (isTranscription) {
                    textView.setText(currentItem.getTargetPhonetic(currentItem.main_cat));
                } else {
                    textView.setText(currentItem.getTargetText(currentItem.main_cat));

                }
            }
            textView.setTag(currentItem);
        }    else {



            int itemNumber;

            int counter = 0;
            char c,c2;
            String str;
            // pick a distinct wrong answer with the same ending punctuation
            do {
                // A distractor is accepted only when it is neither the prompt item nor an earlier
                // distractor, its target text is at least 15 characters, the prompt ends in '.',
                // '?' or '!', and it ends in that same character. Since c can never equal all
                // three characters at once, the middle clause reduces to c != c2. mItems must
                // therefore hold at least three other such phrases.
                itemNumber = (int) (Math.random() * mItems.size());

                String st = currentItem.getTargetText(currentItem.main_cat);
                c = st.charAt(st.length()-1);

                str = mItems.get(itemNumber).getTargetText(currentItem.main_cat);

                c2 = str.charAt(str.length()-1);
                counter++;
            } while (itemNumber == mCurrentNumber  || itemsNumbers.contains(itemNumber) || c != '!' && c != '.' && c != '?' || (c != '!' || c != '.' || c != '?') && c != c2 || str.length() < 15);

            // Recorded so the following options of this question cannot reuse it.
            itemsNumbers.add(itemNumber);
            ContentItem item = mItems.get(itemNumber);
            if (from_target) {
                textView.setText(item.getLocalText(currentItem.main_cat));
            } else {
                if (isTranscription) {
                    textView.setText(item.getTargetPhonetic(currentItem.main_cat));
                } else {
                    textView.setText(item.getTargetText(currentItem.main_cat));
                }
            }
            textView.setTag(item);
        }
        // Weight 1.0 makes the four options share the parent's space equally, with 10 px above and
        // below each.
        LinearLayout.LayoutParams p1 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        p1.setMargins(0,10, 0, 10);
        textView.setLayoutParams(p1);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(this);
        layout.addView(textView);
        views.add(textView);

        // The fade-in is applied to the whole options layout, so it restarts as each of the four
        // options is added.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        layout.startAnimation(fadeInAnimation);

    }

    private void showTextWord() {
        // Called after the phonetics toggle: with a target prompt only the prompt changes, because
        // the options show local text; otherwise the options are relabelled.
        if (from_target) {
            if (isTranscription) {
                original.setText(currentItem.getTargetPhonetic(currentItem.main_cat));

            } else {

                    original.setText(currentItem.getTargetText(currentItem.main_cat));
            }
        } else {
            switchTranscription();
        }
    }

    private void switchTranscription() {
        // Reads each option's ContentItem from its tag, but always uses currentItem's main_cat, so
        // all four options use the prompt item's category.
        for (TextView view : views) {
            ContentItem item = (ContentItem)view.getTag();

            if (isTranscription) {

                    view.setText(item.getTargetPhonetic(currentItem.main_cat));

            } else {

                    view.setText(item.getTargetText(currentItem.main_cat));
            }
        }
    }

    private void transcriptQuiz() {
        // The new mode applies at once to the text on screen and stays for all following
        // questions.
        isTranscription = !isTranscription;
        showTextWord();
    }

    private void initAnimation() {

        // alphaDown fades to 30% opacity and keeps that state after it ends; alphaUp fades from
        // 10% up to full opacity.
        alphaDown = new AlphaAnimation(1.0f, 0.3f);
        alphaDown.setDuration(500);
        alphaDown.setFillAfter(true);
        alphaUp = new AlphaAnimation(0.1f, 1.0f);
        alphaUp.setDuration(500);

    }

    @Override
    public void onClick(final View v) {

        // Wrong taps are not locked out, so each one before the right answer adds to wrongCount.
        if (!isCorrect) {
            // Compares the tapped view's stored slot index with correctPosition; the unboxed
            // Integer tag is set for every option in addTRView.
            if ((Integer)v.getTag(R.id.action_info) == correctPosition) {
                isCorrect = true;
                correctCount++;

                v.setBackgroundResource(R.color.green);

                original.setVisibility(View.VISIBLE);

                int duration;

                // With a target prompt the audio already played when the question appeared, so a
                // 1.2 s pulse finishing triggers the advance timer.
                if (from_target) {

                    try {
                        YoYo.with(Techniques.Pulse).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {


                                try{
                                    startTimer(null);
                                }catch (Exception e) {
                                    Log.e(TAG, "yoyo error 2: "+e.toString());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).duration(1200).playOn(v);
                    }catch (Exception e) {}

                } else {

                    duration = AssetsUtil.playAudio(currentItem.file_id, getActivity(), false, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            startTimer(null);
                        }
                    });

                    // The pulse lasts the value playAudio returned minus 400, for example 2000
                    // gives 1600. The advance here is driven by audio completion, not by the
                    // animation.
                    try {
                        YoYo.with(Techniques.Pulse).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).duration(duration - 400).playOn(v);
                    }catch (Exception e) {}

                }


                updateBar();


            } else {
                // Plays the error sound and shakes the tapped option; the question stays open for
                // another try.
                wrongCount++;

                AssetsUtil.playWrongAudio(getActivity());
                v.setBackgroundResource(R.color.red);
                try {
                    YoYo.with(Techniques.Shake).duration(600).playOn(v);
                }catch (Exception e) {
                    Log.e(TAG, "yoyo error 4: "+e.toString());
                }

                updateBar();
            }
        }
    }

    private void updateBar() {
        // Shows the running score in the action bar title, for example "✓3 -  ✗1" after the
        // quiz_time string.
        ActionBar ab = getActivity().getActionBar();
        ab.setTitle(getString(R.string.quiz_time)+" ✓"+correctCount+" -  ✗"+wrongCount);
    }

    private void startTimer(final Handler localhandler) {

        // Only one pending advance exists at a time; an earlier one is cancelled before the
        // one-second delay is scheduled.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // The task runs on the Timer's thread, so it checks that the fragment is still
                    // attached and then moves the next call to the UI thread.
                    if (!isRemoving() && getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isCorrect is checked again on the UI thread, so the quiz
                                // advances only if the current question is still answered.
                                if (isCorrect) {
                                    mCurrentNumber++;
                                    try {
                                        if (!isRemoving() && getActivity() != null) {
                                            QuizFragment.this.next();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // The optional handler is signalled whether or not the quiz advanced.
                if (localhandler != null) {
                    localhandler.sendEmptyMessage(0);
                }

            }
        }, 1000);
    }
}
