/*
 * Runs a multiple-choice quiz built from the lesson's question JSON. loadData parses the questions
 * and resets progress, loadQuestion shows either the current question or the final score, and
 * checkAnswer uses one button for two steps: grading the checked option, then moving on. The
 * button's selected state tells checkAnswer which step comes next. Progress lives in static
 * fields, and when the static quizObj is set and the host is QuizTabActivity, the final score is
 * saved to it.
 */
package com.zalnovex.speakenglish.activity.tabpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.activity.QuizTabActivity;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.models.Question;
import com.zalnovex.speakenglish.models.QuizGameObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizPageActivity extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;

    /**
     * Static, so the newest newInstance call sets the instance and listener for every page of this
     * type.
     */
    private static QuizPageActivity fragment = null;
    private static ListenPageActivity.CallBackListener callbackListener;
    public static Activity activity;
    public LessonObj lesson;
    /**
     * Set from outside; when non-null, the final score is written into it.
     */
    public static QuizGameObj quizObj;
    private TextView title = null;
    private TextView qTitle = null;
    private TextView qNumber = null;
    private TextView qName = null;

    /**
     * Count of parsed questions, used as the score denominator; the header shows
     * lesson.question_number instead.
     */
    private int q_number = 0;
    private RadioGroup group = null;
    private RadioButton ra = null, rb = null, rc = null, rd = null;
    private Button btnCheckAnswer = null;
    private TextView alertAnswer = null;

    private TextView resultContent = null;
    private TextView resultScore = null;

    private ArrayList<Question> arrQ = null;
    /**
     * Static, so quiz progress is shared by all instances and survives view recreation. loadData
     * resets qIndex, numCorrect, the button, the verdict and the checked option.
     */
    private static int qIndex = 0;
    /**
     * Position of the checked option within the radio group, or -1 when none is checked.
     */
    private static int qSelect = -1;
    private static int numCorrect = 0;

    public static QuizPageActivity newInstance(int page, LessonObj lesson, ListenPageActivity.CallBackListener callback) {
        callbackListener = callback;
        fragment = new QuizPageActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putParcelable("lesson", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    public void updateArg(int page, LessonObj lesson) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putParcelable("lesson", lesson);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        lesson = getArguments().getParcelable("lesson");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_conver_tab_quizpage, container, false);

        AdView bannerAds = root.findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (BaseActivity.numOpen >= 1){
                    bannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
        bannerAds.loadAd(new AdRequest.Builder().build());

        qTitle = root.findViewById(R.id.q_title);
        qTitle.setTypeface(BaseActivity.fontBold);

        qNumber = root.findViewById(R.id.q_number);
        qNumber.setTypeface(BaseActivity.font);

        qName = root.findViewById(R.id.q_name);
        qName.setTypeface(BaseActivity.fontBold);

        resultContent = root.findViewById(R.id.result_content);
        resultContent.setTypeface(BaseActivity.fontBold);

        resultScore = root.findViewById(R.id.result_score);
        resultScore.setTypeface(BaseActivity.fontBold);

        group = root.findViewById(R.id.q_options);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck on a group with a checked option fires this too, giving -1 here and
                // enabling the button; loadQuestion, which runs after each clearCheck, disables it
                // again.
                qSelect = group.indexOfChild(group.findViewById(checkedId));
                btnCheckAnswer.setEnabled(true);
            }
        });

        ra = root.findViewById(R.id.a);
        rb = root.findViewById(R.id.b);
        rc = root.findViewById(R.id.c);
        rd = root.findViewById(R.id.d);

        alertAnswer = root.findViewById(R.id.alert_answer);
        alertAnswer.setTypeface(BaseActivity.font);
        alertAnswer.setVisibility(View.GONE);

        btnCheckAnswer = root.findViewById(R.id.btnCheckAnswer);
        btnCheckAnswer.setTypeface(BaseActivity.fontBold);
        btnCheckAnswer.setEnabled(false);
        btnCheckAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        loadData();

        return root;
    }

    public void refreshData(LessonObj lesson) {
        this.lesson = lesson;
        loadData();
    }

    /**
     * Each call rebuilds from the current lesson and discards progress, including when refreshData
     * passes a new lesson.
     */
    private void loadData() {
        try {
            if (lesson == null)
                return;

            qTitle.setText(lesson.question_title);

            // Plural only above one: 1 gives "1 Question", 3 gives "3 Questions".
            qNumber.setText(lesson.question_number + " Question" + (lesson.question_number > 1 ? "s" : ""));

            String formData = lesson.question_content;
            try {
                // A fresh list is built on each load. Each object needs question_name, a
                // question_content array of option texts and a question_answer array of per-option
                // flags, and questions are numbered from 1. A parse error keeps the questions read
                // before it.
                arrQ = new ArrayList<Question>();
                JSONArray arr = new JSONArray(formData);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);
                    String question_name = jObj.getString("question_name");
                    JSONArray arrContent = jObj.getJSONArray("question_content");
                    ArrayList<String> array_content = new ArrayList<String>();
                    for (int k = 0; k < arrContent.length(); k++)
                        array_content.add(arrContent.getString(k));
                    JSONArray arrAnswer = jObj.getJSONArray("question_answer");
                    ArrayList<String> array_answer = new ArrayList<String>();
                    for (int k = 0; k < arrAnswer.length(); k++)
                        array_answer.add(arrAnswer.getString(k));
                    Question modelObj = new Question(i+1, question_name, array_content, array_answer);
                    arrQ.add(modelObj);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            q_number = arrQ.size();

            // Restarts at the first question with no score, the button in its check step and no
            // option chosen.
            numCorrect = 0;
            qIndex = 0;
            btnCheckAnswer.setText("Check Answer");
            btnCheckAnswer.setSelected(false);
            alertAnswer.setVisibility(View.GONE);
            group.clearCheck();
            loadQuestion();

        } catch (Exception ex) {
        }
    }

    private void loadQuestion() {
        // Past the last question, the verdict depends on the score: all right gives "Excellent!",
        // some right gives "Great job!", and none gives "Bad luck!". With 3 of 5 right it shows
        // "Great job! Your score:" and "3/5"; an empty quiz counts as all right and shows "0/0".
        if (qIndex >= arrQ.size()) {
            String alert = "Bad luck!";
            if (numCorrect == q_number)
                alert = "Excellent!";
            else if (numCorrect > 0)
                alert = "Great job!";
            alert += " Your score:";

            group.setVisibility(View.INVISIBLE);
            qName.setVisibility(View.INVISIBLE);
            alertAnswer.setVisibility(View.GONE);

            resultScore.setVisibility(View.VISIBLE);
            resultScore.setText(numCorrect + "/" + q_number);
            // A quiz played from the English Test screen keeps its score there.
            if (quizObj != null && getActivity() instanceof QuizTabActivity) {
                quizObj.isCompleted = 1;
                quizObj.num_result = numCorrect;
                quizObj.updateCompleted(getContext());
                ((QuizTabActivity) getActivity()).refreshQuiz();
            }

            resultContent.setVisibility(View.VISIBLE);
            resultContent.setText(alert);

            // The selected state sends the next tap to checkAnswer's advance step, so the button
            // acts as Retry.
            btnCheckAnswer.setSelected(true);
            btnCheckAnswer.setEnabled(true);
            btnCheckAnswer.setText("Retry");

            // Next click on the button increments this back to the first question
            qIndex = -1;
            numCorrect = 0;
            return;
        } else {
            btnCheckAnswer.setEnabled(false);

            resultScore.setVisibility(View.GONE);
            resultContent.setVisibility(View.GONE);

            group.setVisibility(View.VISIBLE);
            qName.setVisibility(View.VISIBLE);
        }

        Question modelObj = arrQ.get(qIndex);
        if (modelObj != null) {
            qName.setText(modelObj.qName);
            // Options C and D show by default and are hidden for two- or three-option questions;
            // options past the fourth are not shown.
            rc.setVisibility(View.VISIBLE);
            rd.setVisibility(View.VISIBLE);
            if (modelObj.arrContents.size() == 2) {
                rc.setVisibility(View.GONE);
                rd.setVisibility(View.GONE);
            } else if (modelObj.arrContents.size() == 3) {
                rd.setVisibility(View.GONE);
            }

            qSelect = -1;
            int indexA = 0;
            for (String option : modelObj.arrContents) {
                switch (indexA) {
                    case 0:
                        ra.setText("A. " + option);
                        break;
                    case 1:
                        rb.setText("B. " + option);
                        break;
                    case 2:
                        rc.setText("C. " + option);
                        break;
                    case 3:
                        rd.setText("D. " + option);
                        break;
                }
                indexA++;
            }
        }
    }

    private void checkAnswer() {
        // When unselected, this grades the checked option and switches the button to Continue.
        // When selected, it hides the verdict, advances qIndex and shows the next question or the
        // result.
        if (!btnCheckAnswer.isSelected()) {
            btnCheckAnswer.setSelected(true);
            btnCheckAnswer.setEnabled(true);
            btnCheckAnswer.setText("Continue >");

            alertAnswer.setVisibility(View.VISIBLE);

            Question modelObj = arrQ.get(qIndex);
            // With no option checked, or one past the answer list, the verdict area appears with
            // whatever text it held and the score is unchanged. Each answer entry must be an
            // integer string; 1 marks the right option.
            if (qSelect >= 0 && qSelect < modelObj.arrAnswers.size()) {
                String answer = modelObj.arrAnswers.get(qSelect);
                int correct = Integer.valueOf(answer);
                if (correct == 1) {
                    alertAnswer.setText("✓ That's the right answer");
                    alertAnswer.setSelected(true);
                    numCorrect++;
                } else {
                    alertAnswer.setText("✕ Sorry, that's not right");
                    alertAnswer.setSelected(false);
                }
            }
        } else {
            btnCheckAnswer.setText("Check Answer");
            btnCheckAnswer.setSelected(false);
            btnCheckAnswer.setEnabled(false);
            alertAnswer.setVisibility(View.GONE);

            // Moving qIndex past the last question is how loadQuestion reaches the result screen.
            qIndex++;
            group.clearCheck();
            qSelect = -1;
            loadQuestion();
        }
    }

}
