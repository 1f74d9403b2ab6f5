/*
 * Replaces the generator's random source with scripted draws so generateExpressionProblem builds a
 * known question, then checks both the shown text and the answer.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

public class MathProblemGeneratorTest {

    /** Hands out the given numbers, in order, to nextInt. */
    static Random scripted(Integer... values) {
        final ArrayDeque<Integer> queue = new ArrayDeque<>(Arrays.asList(values));
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // If the generator draws more numbers than were scripted, poll returns null and
                // unboxing it throws, so the test fails at once; Random methods other than nextInt
                // stay random.
                return queue.poll();
            }
        };
    }

    @Test
    public void caseOneShowsTheDivisionItsAnswerComesFrom() {
        MathProblemGenerator generator = new MathProblemGenerator();
        // a=10, b=2, c=3, d, e, g=4, operation 1: 10*10 - 2*2 + 3*4 = 108, divided by 4
        generator.random = scripted(9, 1, 2, 0, 0, 3, 1);

        Problem problem = generator.generateExpressionProblem();

        assertEquals("(10*10 - 2*2 + 3*4)/ 4 =\n", problem.getQuestion());
        // Integer division: 10*10 - 2*2 + 3*4 is 108, and 108 / 4 gives 27.
        assertEquals((10 * 10 - 2 * 2 + 3 * 4) / 4, problem.getResult());
    }

    @Test
    public void caseThreeWithANegativeSecondFactorRaisesThatFactor() {
        MathProblemGenerator generator = new MathProblemGenerator();
        // a=10, b=2, c=3, d=1, e=1, g=5, operation 3: (10+2-3) * (1-5+1) = -27
        generator.random = scripted(9, 1, 2, 0, 0, 4, 3);

        Problem problem = generator.generateExpressionProblem();

        assertEquals("(10+2-3) * (1-5+6) =\n", problem.getQuestion());
        // The drawn second factor 1-5+1 is -3; the expected question ends in +6 instead, making it
        // 2, so the answer is 9 * 2 = 18.
        assertEquals(18, problem.getResult());
    }
}
