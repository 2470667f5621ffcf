/*
 * Exercises the question-practice side of the app: the home tiles, drawing questions by category
 * and count, answering and grading on pager pages, the result report and history, the favourite
 * and wrong-answer books, random and past papers, and the shenlun area list. draw walks the
 * category tree, the count picker and the draw button to reach ExerciseDoActivity. page moves the
 * pager and fetches that page's ExerciseFragment, whose timu argument carries the question and its
 * answer indexes. choose, verdict and background then act on and read a page's option rows, so a
 * test can pick a right or wrong option without knowing the seeded questions in advance.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belriro.adapter.ExerciseFragment;
import com.belriro.entity.ExerciseCat;
import com.belriro.entity.ExerciseTimu;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ExamTest extends AppTestBase {

    /** Practice by knowledge point: the category's row, the count, the draw. */
    private ExerciseDoActivity draw(String category, int count) {
        // The tap target is linearlayout01 inside the parent of the view showing the category
        // name. The count is then picked as the radio whose text equals it.
        ExerciseActivity tree = open(ExerciseActivity.class);
        ((View) withText(tree.getWindow().getDecorView(), category).getParent()).findViewById(R.id.linearlayout01).performClick();
        ExerciseSelectActivity select = follow(ExerciseSelectActivity.class);
        withText(select.getWindow().getDecorView(), String.valueOf(count)).performClick();
        click(select, R.id.relativeLayout5);
        return follow(ExerciseDoActivity.class);
    }

    /** The page of question i, made current. */
    private static ExerciseFragment page(ExerciseDoActivity act, int i) {
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(i);
        settle();
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>.
        // The settle call beforehand lets the page be created before the lookup.
        return (ExerciseFragment) act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static ExerciseTimu timu(ExerciseFragment f) {
        // The question travels as the parcelable argument timu. Its answer entries are used as
        // option indexes, matching the child order in linearlayout01.
        return f.getArguments().getParcelable("timu");
    }

    private static void choose(ExerciseFragment f, int option) {
        ((ViewGroup) f.getView().findViewById(R.id.linearlayout01)).getChildAt(option).performClick();
        settle();
    }

    private static int wrongOption(ExerciseTimu t) {
        // Returns the lowest index the answer does not contain: an answer of [0] gives 1, and an
        // answer of [1, 3] gives 0.
        for (int i = 0; ; i++) {
            if (!t.getAnswer().contains(i)) {
                return i;
            }
        }
    }

    private static String verdict(ExerciseFragment f) {
        return ((TextView) f.getView().findViewById(R.id.referenceanswer)).getText().toString();
    }

    private static int background(ExerciseFragment f, int option) {
        View row = ((ViewGroup) f.getView().findViewById(R.id.linearlayout01)).getChildAt(option);
        // Reads which drawable resource the option's checkbox background was created from, so its
        // state can be compared with R.drawable ids.
        return shadowOf(row.findViewById(R.id.checkBox1).getBackground()).getCreatedFromResId();
    }

    @Test
    public void examHomeTilesLeadToTheirScreens() {
        MainActivity main = open(MainActivity.class);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.lv_content);
        // The grid has six tiles; the first five are tapped and checked in order.
        assertEquals(6, grid.getAdapter().getItemCount());
        String[] tiles = {"单题训练", "专项练习", "真题模考", "随机组卷", "申论"};
        Class<?>[] screens = {ExerciseActivity.class, ExerciseActivity.class, PaperActivity.class,
                ExerciseDoActivity.class, ShenlunAreaActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            ((View) withText(grid, tiles[i]).getParent()).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Of those five, only tile 1 sets isZx and only tile 3 sets isZujuan, even though
            // tiles 0 and 1 open the same screen.
            assertEquals(i == 1, next.getBooleanExtra("isZx", false));
            assertEquals(i == 3, next.getBooleanExtra("isZujuan", false));
        }
    }

    /** The fragment's view destroyed and made anew, the fragment kept. */
    private static void renew(FragmentActivity act, Fragment f) {
        // commitNow runs each step at once. detach destroys the view and attach rebuilds it, while
        // the same fragment instance and its arguments survive.
        act.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        later(100);
    }

    @Test
    public void theBannerAndAQuestionAreShownAgainInANewView() {
        MainActivity main = open(MainActivity.class);
        Fragment exam = main.getSupportFragmentManager().findFragmentByTag("tab0");
        renew(main, exam);
        // After the rebuild, the banner slider still has a current slide.
        assertNotNull(((SliderLayout) exam.getView().findViewById(R.id.slider)).getCurrentSlider());

        logIn();
        ExerciseFragment first = page(draw("数量关系", 5), 0);
        renew(first.getActivity(), first);
        // The rebuilt question view must again have one row per option.
        assertEquals(timu(first).getOptionList().size(), ((ViewGroup) first.getView().findViewById(R.id.linearlayout01)).getChildCount());
    }

    @Test
    public void aDrawnExerciseIsAnsweredSubmittedAndReported() {
        logIn();
        ExerciseDoActivity exercise = draw("数量关系", 5);
        // Five questions were requested, but the pager holds three.
        assertEquals("1/3", text(exercise, R.id.index_text));

        List<Integer> singles = new ArrayList<>();
        // Single-choice pages are gathered first. The test needs at least two of the three so it
        // can answer one right and one wrong.
        for (int i = 0; i < 3; i++) {
            if (timu(page(exercise, i)).isRadio()) {
                singles.add(i);
            }
        }
        ExerciseFragment right = page(exercise, singles.get(0));
        choose(right, timu(right).getAnswer().get(0));
        assertEquals("回答正确", verdict(right));
        ExerciseFragment wrong = page(exercise, singles.get(1));
        choose(wrong, wrongOption(timu(wrong)));
        assertEquals("回答错误", verdict(wrong));
        // A wrong single choice marks the chosen option with the wrong background.
        assertEquals(R.drawable.chose_btn_wrong_bg, background(wrong, wrongOption(timu(wrong))));

        click(exercise, R.id.submit_btn);
        ExerciseResultActivity report = follow(ExerciseResultActivity.class);
        // Two of three questions were answered, one right and one wrong, so accuracy is 1 / 2 =
        // 50. The unanswered page counts only toward the total.
        assertEquals("2", text(report, R.id.nq06_havedone_quesnum));
        assertEquals("3", text(report, R.id.nq06_totalnum));
        assertEquals("1", text(report, R.id.nq06_doright_num));
        assertEquals("1", text(report, R.id.nq06_dowrong_num));
        assertEquals("50", text(report, R.id.nq06_accuracy));

        // The submission is saved to history, and reopening it shows the same report with 1 right.
        ListView history = (ListView) open(HistoryActivity.class).findViewById(R.id.lv_content);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("1", text(follow(ExerciseResultActivity.class), R.id.nq06_doright_num));
    }

    @Test
    public void gradingRulesForSingleMultipleUnansweredAndAutoNext() {
        logIn();
        // exerciseAutoNext is stored before the draw so the exercise screen reads it when it is
        // built.
        ExamApplication.putBoolean("exerciseAutoNext", true);
        ExerciseDoActivity exercise = draw("常识判断", 5);
        List<ExerciseFragment> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(page(exercise, i));
        }
        page(exercise, 0);
        ExerciseFragment multi = null;
        // The loop keeps the last multiple-choice page among the three, and the test relies on
        // there being one.
        for (ExerciseFragment f : pages) {
            if (timu(f).isCheck()) {
                multi = f;
            }
        }
        int m = pages.indexOf(multi);
        page(exercise, m);
        // Every correct option of the multiple-choice question is ticked. The verdict is checked
        // only after moving on to page (m + 1) % 3, which wraps from 2 back to 0.
        for (int option : timu(multi).getAnswer()) {
            choose(multi, option);
        }
        assertEquals(View.GONE, multi.getView().findViewById(R.id.relativeLayout1).getVisibility());
        ExerciseFragment single = page(exercise, (m + 1) % 3);
        assertEquals("回答正确", verdict(multi));
        // A ticked correct option in a multiple-choice question shows the selected background.
        assertEquals(R.drawable.mchose_btn_sel_bg, background(multi, timu(multi).getAnswer().get(0)));

        // After a wrong single choice, the correct option is still shown with the right
        // background.
        choose(single, wrongOption(timu(single)));
        assertEquals(R.drawable.chose_btn_right_bg, background(single, timu(single).getAnswer().get(0)));
        int at = ((ViewPager) exercise.findViewById(R.id.pager)).getCurrentItem();
        later(500);
        // After 500 ms, auto-next advances one page, capped at the last index 2: page 0 moves to
        // 1, and page 2 stays at 2.
        assertEquals(Math.min(at + 1, 2), ((ViewPager) exercise.findViewById(R.id.pager)).getCurrentItem());
        // A second, correct tap does not change the verdict, because the first choice stands.
        choose(single, timu(single).getAnswer().get(0));
        assertEquals("回答错误", verdict(single));

        click(exercise, R.id.submit_btn);
        ExerciseResultActivity report = follow(ExerciseResultActivity.class);
        // Two of the three pages were answered: the multiple-choice page and the single-choice
        // page.
        assertEquals("2", text(report, R.id.nq06_havedone_quesnum));
        assertEquals("3", text(report, R.id.nq06_totalnum));
    }

    @Test
    public void favouriteAndWrongBooksListAndOpenTheirQuestions() {
        logIn();
        ExamErrorActivity emptyBook = open(ExamErrorActivity.class);
        // Before any wrong answer, the error book shows its empty message.
        assertEquals("还没有做错过题目", text(emptyBook, R.id.load_tv_noresult));

        ExerciseDoActivity exercise = draw("言语理解与表达", 5);
        ExerciseFragment first = page(exercise, 0);
        // fav_btn belongs to the activity and acts on the current page, which is page 0 here.
        click(exercise, R.id.fav_btn);
        assertEquals("已收藏", text(exercise, R.id.fav_btn));
        choose(first, wrongOption(timu(first)));
        click(exercise, R.id.submit_btn);

        // Both books must list the category once with one question. Opening it draws exactly that
        // question, compared by id.
        for (Class<? extends Activity> book : new Class[]{ExamFavActivity.class, ExamErrorActivity.class}) {
            Activity act = open(book);
            View row = (View) withText(act.getWindow().getDecorView(), "言语理解与表达").getParent();
            assertEquals("共1道题", ((TextView) row.findViewById(R.id.textView11)).getText().toString());
            row.findViewById(R.id.linearlayout01).performClick();
            ExerciseDoActivity again = follow(ExerciseDoActivity.class);
            assertEquals("1/1", text(again, R.id.index_text));
            assertEquals(timu(first).getId(), timu(page(again, 0)).getId());
        }
    }

    @Test
    public void aDrawOfOnlyUndoneQuestionsFailsOnceAllAreDone() {
        logIn();
        // exerciseJustUndo limits draws to undone questions. All three questions in this category
        // are then answered and submitted.
        ExamApplication.putBoolean("exerciseJustUndo", true);
        ExerciseDoActivity exercise = draw("常识判断", 5);
        for (int i = 0; i < 3; i++) {
            ExerciseFragment f = page(exercise, i);
            choose(f, timu(f).getAnswer().get(0));
        }
        click(exercise, R.id.submit_btn);

        Bundle b = new Bundle();
        b.putParcelable("exercise", new ExerciseCat(4, "常识判断", 3, 3));
        // The select screen is started directly with the category parcelable. Drawing now has
        // nothing left, so the failure toast shows.
        ExerciseSelectActivity select = start(ExerciseSelectActivity.class, b);
        click(select, R.id.relativeLayout5);
        assertEquals("抽题失败", toast());
    }

    @Test
    public void aCountChosenBeforeCanBeChosenAgain() {
        Bundle b = new Bundle();
        b.putParcelable("exercise", new ExerciseCat(4, "常识判断", 3, 0));
        ExerciseSelectActivity select = start(ExerciseSelectActivity.class, b);
        View root = select.getWindow().getDecorView();
        // Picking 10, then 15, then 10 again must leave 10 saved under exerciseFilterNum and as
        // the only checked radio.
        for (String n : new String[]{"10", "15", "10"}) {
            withText(root, n).performClick();
        }
        assertEquals(10, ExamApplication.getInt("exerciseFilterNum", 5));
        assertTrue(((RadioButton) withText(root, "10")).isChecked());
        assertFalse(((RadioButton) withText(root, "15")).isChecked());
    }

    @Test
    public void randomAndPastPapers() {
        logIn();
        Bundle b = new Bundle();
        b.putBoolean("isZujuan", true);
        // A random paper, flagged isZujuan, holds ten questions.
        assertEquals("1/10", text(start(ExerciseDoActivity.class, b), R.id.index_text));

        PaperActivity papers = open(PaperActivity.class);
        ListView list = (ListView) papers.findViewById(R.id.lv_content);
        // Two past papers are listed, and the first opens with five questions.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals("1/5", text(follow(ExerciseDoActivity.class), R.id.index_text));
    }

    @Test
    public void shenlunAreasOpenTheirTopics() {
        ListView list = (ListView) open(ShenlunAreaActivity.class).findViewById(R.id.lv_content);
        // Two areas are listed, and tapping one starts the topic screen.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ZhuantiActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theReportWithoutAnIdAsksForNothing() {
        logIn();
        ExerciseResultActivity report = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        // Without an id extra, the report finishes at once.
        assertTrue(report.isFinishing());
        final int[] pending = {0};
        // The filter counts each request it is asked about and returns false, so nothing is
        // cancelled and the count shows how many requests are queued. Zero means the report asked
        // for nothing.
        ExamApplication.getRequestQueue().cancelAll(r -> {
            pending[0]++;
            return false;
        });
        assertEquals(0, pending[0]);
    }
}
