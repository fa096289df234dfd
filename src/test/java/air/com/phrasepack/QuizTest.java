/*
 * Robolectric tests of the quiz screen: starting it, answering, scoring in the action-bar title,
 * the finish dialog, and the menu dialogs that store direction and question count in Cache.
 * startQuiz waits in real time until four option views exist, because the phrase list is loaded
 * asynchronously. Answers are located through QuizFragment's private correctPosition, since option
 * texts can repeat. Several tests reach into the fragment's private fields and methods by
 * reflection to set scores, invoke the finish dialog, or swap the static phrase list for a small
 * one.
 */
package air.com.phrasepack;

import air.com.phrasepack.activities.MainActivity;
import air.com.phrasepack.activities.QuizActivity;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.QuizFragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppTestBase {

    /** Starts a quiz and waits until its phrase list is loaded and the first question is built. */
    private static QuizActivity startQuiz() throws Exception {
        QuizActivity activity = start(QuizActivity.class);
        // Polls at most 100 times with 50 ms sleeps, about five seconds; if the four options never
        // appear it returns anyway, and later assertions fail.
        for (int i = 0; i < 100 && options(activity).getChildCount() < 4; i++) {
            Thread.sleep(50);
            idle(0);
        }
        return activity;
    }

    private static LinearLayout options(QuizActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.tr_parent);
    }

    private static String prompt(QuizActivity activity) {
        return ((TextView) activity.findViewById(R.id.translation)).getText().toString();
    }

    /** The option in the slot the quiz holds right (two rows may share a text, so not found by text). */
    private static View right(QuizActivity activity) throws Exception {
        // The fragment's private slot index of the right answer in the options layout.
        Field slot = QuizFragment.class.getDeclaredField("correctPosition");
        slot.setAccessible(true);
        Object quiz = activity.getFragmentManager().findFragmentById(R.id.quiz_container);
        View view = options(activity).getChildAt(slot.getInt(quiz));
        // Each option also carries its own slot index as the R.id.action_info tag, which
        // cross-checks the reflected value.
        assertEquals(slot.getInt(quiz), view.getTag(R.id.action_info));
        return view;
    }

    /**
     * Returns the first option that is not the right one, or null if there is none.
     */
    private static View wrong(QuizActivity activity) throws Exception {
        LinearLayout options = options(activity);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) != right(activity)) return options.getChildAt(i);
        }
        return null;
    }

    /** True when the options are target phrases (native prompt), false when they are native ones. */
    private static boolean optionsInTarget(QuizActivity activity) {
        LinearLayout options = options(activity);
        // Starts as true and is cleared by any option whose tag is null or whose text differs from
        // its phrase's target text, so an empty layout yields true.
        boolean target = true;
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            ContentItem item = (ContentItem) option.getTag();
            target &= item != null && option.getText().toString().equals(item.getTargetText(item.main_cat));
        }
        return target;
    }

    /** Answers right and waits for the audio or animation, the one-second timer and the next question. */
    private static void answerRight(QuizActivity activity) throws Exception {
        right(activity).performClick();
        // Advances both the looper clock and wall-clock time, so the one-second timer and the next
        // question are done whichever clock they run on.
        idle(1500);
        Thread.sleep(1300);
        idle(100);
    }

    private static int color(View view) {
        // Assumes a plain color background; any other drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String title(QuizActivity activity) {
        return activity.getActionBar().getTitle().toString();
    }

    private static AlertDialog menuDialog(QuizActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Menu items open their dialog directly, so the latest dialog is the one that was just
        // opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void quizFromMainMenuCountsRightAndWrongAndMovesOn() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.quiz).performClick();
        Intent intent = next(main);
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());

        QuizActivity activity = startQuiz();
        assertFalse(prompt(activity).isEmpty());
        assertEquals(4, options(activity).getChildCount());

        View wrong = wrong(activity);
        // A wrong click colors that option red and counts it at once; the title keeps its exact
        // format, including the two spaces after the dash.
        wrong.performClick();
        idle(10);
        assertEquals(activity.getColor(R.color.red), color(wrong));
        assertEquals("Quiz ✓0 -  ✗1", title(activity));

        // Captured before answering, because answering replaces all four options; an index of -1
        // afterwards proves the set was rebuilt.
        View right = right(activity);
        answerRight(activity);
        assertEquals(activity.getColor(R.color.green), color(right));
        assertEquals("Quiz ✓1 -  ✗1", title(activity));
        assertEquals(4, options(activity).getChildCount());
        assertEquals(-1, options(activity).indexOfChild(right));
    }

    @Test
    public void rightAnswerLeadsOnInEitherDirectionAndRandomMode() throws Exception {
        // 1 gives native options, 2 gives target options, and 0 is random, so the option language
        // is checked only for 1 and 2.
        for (int direction : new int[] {1, 2, 0}) {
            Cache.setDirection(direction);
            QuizActivity activity = startQuiz();
            if (direction != 0) assertEquals("direction " + direction, direction == 2, optionsInTarget(activity));
            View right = right(activity);
            answerRight(activity);
            assertEquals("direction " + direction, -1, options(activity).indexOfChild(right));
            assertEquals(4, options(activity).getChildCount());
            // Each pass starts a new activity, so the score is back to one right and none wrong.
            assertEquals("Quiz ✓1 -  ✗0", title(activity));
            activity.finish();
        }
    }

    @Test
    public void finishDialogAfterSetCountThenAnotherQuizOrBack() throws Exception {
        // With two questions, the wrong click does not count as a question: the dialog appears
        // only after the second right answer and reports 2 right and 1 wrong.
        Cache.setNumberQuestions(2);
        QuizActivity activity = startQuiz();
        wrong(activity).performClick();
        answerRight(activity);
        assertNull(ShadowAlertDialog.getLatestDialog());
        answerRight(activity);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Correct: 2", ((TextView) dialog.findViewById(R.id.correct_count)).getText().toString());
        assertEquals("Wrong: 1", ((TextView) dialog.findViewById(R.id.wrong_count)).getText().toString());
        assertEquals("Done. Keep practising!", ((TextView) dialog.findViewById(R.id.quiz_completed_completed)).getText().toString());

        // Another quiz closes the dialog, resets the title to zero, and builds a new question in
        // the same activity.
        dialog.findViewById(R.id.another_quiz).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertEquals("Quiz ✓0 -  ✗0", title(activity));
        assertEquals(4, options(activity).getChildCount());

        answerRight(activity);
        answerRight(activity);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Correct: 2", ((TextView) dialog.findViewById(R.id.correct_count)).getText().toString());
        assertEquals("Wrong: 0", ((TextView) dialog.findViewById(R.id.wrong_count)).getText().toString());
        // Back closes the quiz activity.
        dialog.findViewById(R.id.back).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDialogsStoreTheirChoiceForTheNextQuizAndPhoneticsHidden() throws Exception {
        QuizActivity activity = startQuiz();
        // Phonetics is off by default, so its menu item is hidden.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_quiz_phonetics).isVisible());
        AlertDialog direction = menuDialog(activity, R.id.menu_action_quiz_direction);
        // Item 1 is the second direction; choosing it stores direction 1, and choosing item 2 of
        // the count list stores 15.
        assertEquals("spa > eus", direction.getListView().getItemAtPosition(1).toString());
        shadowOf(direction).clickOnItem(1);
        AlertDialog count = menuDialog(activity, R.id.menu_action_quiz_questions);
        assertEquals("15 questions", count.getListView().getItemAtPosition(2).toString());
        shadowOf(count).clickOnItem(2);
        assertEquals(1, Cache.getInstance().getDirection());
        assertEquals(15, Cache.getInstance().getNumberQuestions());
        activity.finish();

        // Set before the next start, so the phonetics item shows and the stored direction 1 gives
        // native options.
        Constant.hasPhonetics = true;
        activity = startQuiz();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_quiz_phonetics).isVisible());
        assertFalse(optionsInTarget(activity));
        assertEquals(1, menuDialog(activity, R.id.menu_action_quiz_direction).getListView().getCheckedItemPosition());
        assertEquals(2, menuDialog(activity, R.id.menu_action_quiz_questions).getListView().getCheckedItemPosition());

        // reverse chosen during a target-first question, then phonetics: each option shows its phrase's
        shadowOf(menuDialog(activity, R.id.menu_action_quiz_direction)).clickOnItem(2);
        shadowOf(activity).clickMenuItem(R.id.menu_action_quiz_phonetics);
        for (int i = 0; i < options(activity).getChildCount(); i++) {
            TextView option = (TextView) options(activity).getChildAt(i);
            ContentItem item = (ContentItem) option.getTag();
            assertEquals(item.getTargetPhonetic(item.main_cat), option.getText().toString());
        }
    }

    @Test
    public void storedDirectionAndCountDefaultToRandomAndTenAndAnOddCountPreselectsFive() throws Exception {
        // With nothing stored, direction 0 (random) and 10 questions, which preselect positions 0
        // and 1.
        assertEquals(0, Cache.getInstance().getDirection());
        assertEquals(10, Cache.getInstance().getNumberQuestions());
        QuizActivity activity = startQuiz();
        assertEquals(0, menuDialog(activity, R.id.menu_action_quiz_direction).getListView().getCheckedItemPosition());
        assertEquals(1, menuDialog(activity, R.id.menu_action_quiz_questions).getListView().getCheckedItemPosition());
        activity.finish();

        Cache.setDirection(2);
        // 7 is not a listed count; it preselects position 0 (five questions), while direction 2
        // preselects position 2 and gives target options.
        Cache.setNumberQuestions(7);
        activity = startQuiz();
        assertTrue(optionsInTarget(activity));
        assertEquals(2, menuDialog(activity, R.id.menu_action_quiz_direction).getListView().getCheckedItemPosition());
        assertEquals(0, menuDialog(activity, R.id.menu_action_quiz_questions).getListView().getCheckedItemPosition());
    }

    @Test
    public void scoreTextFollowsTheThresholds() throws Exception {
        QuizActivity activity = startQuiz();
        Fragment quiz = activity.getFragmentManager().findFragmentById(R.id.quiz_container);
        // Calls the private dialog builder directly, so scores can be set to any value without
        // playing the questions.
        Method finish = QuizFragment.class.getDeclaredMethod("showFinishDialog");
        finish.setAccessible(true);
        // With one wrong answer, the pairs pin each text boundary from both sides: 3 and 4, 8 and
        // 9, 24 and 25. The pair 1/0 shows that a run with no mistakes gets the top text.
        int[][] counts = {{3, 1}, {4, 1}, {8, 1}, {9, 1}, {24, 1}, {25, 1}, {1, 0}};
        String[] texts = {"Done. Keep practising!", "Not bad!", "Not bad!", "Great result!", "Great result!",
                "Awesome! Almost everything right.", "Awesome! Almost everything right."};
        for (int i = 0; i < counts.length; i++) {
            set(quiz, "correctCount", counts[i][0]);
            set(quiz, "wrongCount", counts[i][1]);
            finish.invoke(quiz);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(counts[i][0] + "/" + counts[i][1], texts[i],
                    ((TextView) dialog.findViewById(R.id.quiz_completed_completed)).getText().toString());
            // Dismissed so that the next pass reads its own dialog.
            dialog.dismiss();
        }
    }

    /** The quiz's list holds each phrase once (spa row over common); question and wrong options come from all of it. */
    @Test
    @SuppressWarnings("unchecked")
    public void listHoldsEachPhraseOnceAndQuestionAndWrongOptionsComeFromAllOfIt() throws Exception {
        // The first quiz fills the static mItems list, which the next start then reuses.
        startQuiz().finish();
        Field list = QuizFragment.class.getDeclaredField("mItems");
        list.setAccessible(true);
        Set<String> ids = new HashSet<>();
        List<ContentItem> five = new ArrayList<>();
        for (ContentItem item : (List<ContentItem>) list.get(null)) {
            // Set.add returns false on a repeated id, so each file_id must appear once; p008 must
            // be the "spa" row.
            assertTrue(item.file_id + " once", ids.add(item.file_id));
            if (item.file_id.equals("p008")) assertEquals("spa", item.locale);
            String text = item.getTargetText(item.main_cat);
            // Picks the first five phrases whose target text is at least 15 characters long and
            // ends with a period; five.get(4) later requires that five are found.
            if (five.size() < 5 && text.length() >= 15 && text.endsWith(".")) five.add(item);
        }
        assertTrue(ids.contains("p008"));
        // Replaces the static list, so the next quiz draws from only these five phrases.
        list.set(null, five);
        QuizActivity activity = startQuiz();
        Fragment quiz = activity.getFragmentManager().findFragmentById(R.id.quiz_container);
        set(quiz, "numberQuestions", 1000);
        Method next = QuizFragment.class.getDeclaredMethod("next");
        next.setAccessible(true);
        Field current = QuizFragment.class.getDeclaredField("currentItem");
        current.setAccessible(true);
        boolean asked = false, offered = false;
        for (int i = 0; i < 60; i++) {
            next.invoke(quiz);
            Set<Object> phrases = new HashSet<>();
            for (int j = 0; j < options(activity).getChildCount(); j++) phrases.add(options(activity).getChildAt(j).getTag());
            phrases.add(current.get(quiz));
            // The option tags plus the current item must give four distinct phrases, so the right
            // option is the current item and the three wrong ones differ from it and from each
            // other.
            assertEquals("four phrases", 4, phrases.size());
            // Over 60 random rounds, the fifth phrase must be asked at least once and offered as a
            // wrong option at least once.
            asked |= current.get(quiz) == five.get(4);
            offered |= current.get(quiz) != five.get(4) && phrases.contains(five.get(4));
        }
        assertTrue("last phrase asked", asked);
        assertTrue("last phrase offered", offered);
    }

    private static void set(Object target, String name, int value) throws Exception {
        // Looks the field up on QuizFragment whatever the target's class is; setInt requires an
        // int field.
        Field field = QuizFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }
}
