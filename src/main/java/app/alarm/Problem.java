/*
 * Pairs the text of a question with the integer answer it expects; the constructor sets both and
 * the two getters read them back.
 */
package app.alarm;

/**
 * One maths question for the stop screen: the text shown and the answer it expects.
 */
public class Problem {

    public String question;
    public int result;

    public Problem(String question, int result) {
        this.question = question;
        this.result = result;
    }

    public String getQuestion() {
        return this.question;
    }

    public int getResult() {
        return this.result;
    }
}
