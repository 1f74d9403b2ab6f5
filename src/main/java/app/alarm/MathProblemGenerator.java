/*
 * Builds random arithmetic exercises with integer answers and returns each one as a Problem
 * holding the displayed text and the expected answer. Each of the three generators draws small
 * random operands and uses random.nextInt to pick one formula. In several formulas one operand is
 * raised in steps of 5 until the answer is no longer negative. result and problemText are shared
 * fields that every call overwrites, so after a call they hold the last problem returned.
 */
package app.alarm;

import java.util.Random;

public class MathProblemGenerator {

    public int result = 0;
    public Random random = new Random();
    public String problemText = "";

    public Problem generateExpressionProblem()
    {
        int a2;
        int b2;
        int c2;
        int d2;
        int e2;
        int g2;
        int operationType;
        int divisor;
        // a2, b2 and d2 are 1..30, c2 is 1..20, e2 is 1..10, g2 is 1..5, and operationType picks
        // one of four formulas.
        a2 = random.nextInt(30);
        a2 += 1;
        b2 = random.nextInt(30);
        b2 += 1;
        c2 = random.nextInt(20);
        c2 += 1;
        d2 = random.nextInt(30);
        d2 += 1;
        e2 = random.nextInt(10);
        e2 += 1;
        g2 = random.nextInt(5);
        g2 += 1;
        operationType = random.nextInt(4);
        switch (operationType)
        {
            case 0:
                // Before division this can be negative, down to (1*1 + 1)*1 - 30 = -28. The loop
                // below still divides it exactly: -28 stops at 14 and gives -2.
                result = (a2 * e2 + b2) * g2 - d2;
                //genera divisori di result
                divisor = 20;
                // divisor is decremented before the test, so it tries 19 down to 1 and stops at the
                // largest divisor. Since 1 always divides, the break is always reached and the
                // division is exact. Example: 60 fails 19..16 and stops at 15, giving 4 and "/
                // 15". A zero result divides by 19.
                do {
                    divisor--;
                    if (result % divisor == 0)
                    {
                        result = result / divisor;
                        break;
                    }
                }while(divisor != 1);
                problemText = "((" + Integer.toString(a2) + "*" + Integer.toString(e2) + " + " + Integer.toString(b2) +
                        ")* " + Integer.toString(g2) + " - " + Integer.toString(d2) + ")/ " + Integer.toString(divisor) + " =\n";
                break;
            case 1:
                // Ranges from 1 - 900 + 1 = -898 up to 900 - 1 + 100 = 999 and is never raised, so
                // this answer can be negative.
                result = a2 * a2 - b2 * b2 + c2 * g2;
                problemText = "(" + Integer.toString(a2) + "*" + Integer.toString(a2) + " - " + Integer.toString(b2) + "*" +
                        Integer.toString(b2) + " + " + Integer.toString(c2) + "*" + Integer.toString(g2) + ")";
                //genera divisori positivi di result
                divisor = 3;
                // divisor is raised before each test, so 4 through 1001 are tried and the smallest
                // one that divides is used. Since |result| is at most 999, any result of magnitude
                // 4 or more gets divided, at worst by itself, giving 1 or -1. A result of 1, 2 or
                // 3 gets no "/" part, and zero is divided by 4. Example: 18 fails 4 and 5, then
                // gives 3 and "/ 6".
                do {
                    divisor++;
                    if (result % divisor == 0)
                    {
                        result = result / divisor;
                        problemText += "/ " + Integer.toString(divisor);
                        break;
                    }
                } while (divisor <= 1000);
                problemText += " =\n";
                break;
            case 2:
                // Every operand is at least 1, so the answer is at least 1*1 + 1*1 = 2 and needs
                // no adjustment.
                result = a2 * b2 + Math.max(b2, d2) * e2;
                problemText = Integer.toString(a2) + "*" + Integer.toString(b2) + " + max(" + Integer.toString (b2) + ", "
                + Integer.toString(d2) + ")* " + Integer.toString(e2) + " =\n";
                break;
            case 3:
                // Example: a2 = 3, b2 = 2, c2 = 10, e2 = 4, g2 = 1, d2 = 5 gives -5 * 8 = -40. The
                // second factor is positive, so a2 becomes 8, the first factor becomes 0 and the
                // answer is 0. When both factors are negative the product is positive and nothing
                // changes.
                result = (a2 + b2 - c2) * (e2 - g2 + d2);
                // The negative factor is raised: d2 when the second factor is below zero, else a2.
                while (result < 0)
                {
                    if (e2 - g2 + d2 < 0) d2 += 5;
                    else a2 += 5;
                    result = (a2 + b2 - c2) * (e2 - g2 + d2);
                }
                problemText = "(" + Integer.toString(a2) + "+" + Integer.toString(b2) + "-" + Integer.toString(c2) + ") * ("
                + Integer.toString(e2) + "-" + Integer.toString(g2) + "+" + Integer.toString(d2) + ") =\n";
                break;
        }

        return new Problem(problemText, result);
    }

    public Problem generateAddSubtractProblem()
    {
        int a, b, c;
        int operation;

        // a, b and c are each 1..20, and operation picks one of four sign patterns.
        a = random.nextInt(20);
        a += 1;
        b = random.nextInt(20);
        b += 1;
        c = random.nextInt(20);
        c += 1;
        operation = random.nextInt(4);
        switch (operation)
        {
            case 0:
                // Always at least 3, so this case needs no adjustment.
                result = a + b + c;
                problemText = Integer.toString(a) + " + " + Integer.toString(b) + " + " + Integer.toString(c) + " =\n";
                break;
            case 1:
                result = a - b + c;
                while (result < 0)
                {
                    c += 5;
                    result = a - b + c;
                }

                problemText = Integer.toString(a) + " - " + Integer.toString(b) + " + " + Integer.toString(c) + " =\n";
                break;
            case 2:
                result = a + b - c;
                while (result < 0)
                {
                    b += 5;
                    result = a + b - c;
                }

                problemText = Integer.toString(a) + " + " + Integer.toString(b) + " - " + Integer.toString(c) + " =\n";
                break;
            case 3:
                result = a - b - c;
                // Only a is raised, so b and c keep their drawn values. Example: 3 - 10 - 4 = -11
                // moves a to 8, then 13, then 18, giving 18 - 10 - 4 = 4.
                while (result < 0)
                {
                    a += 5;
                    result = a - b - c;
                }

                problemText = Integer.toString(a) + " - " + Integer.toString(b) + " - " + Integer.toString(c) + " =\n";
                break;
        }

        return new Problem(problemText, result);
    }

    public Problem generateMultiplyAddProblem()
    {
        int a, b, c, d, e;
        int operation;
        int divisor;

        // a, b and c are 1..20, d is 1..10, e is 1..5, and operation picks one of five formulas.
        a = random.nextInt(20);
        a += 1;

        b = random.nextInt(20);
        b += 1;

        c = random.nextInt(20);
        c += 1;

        d = random.nextInt(10);
        d += 1;

        e = random.nextInt(5);
        e += 1;

        operation = random.nextInt(5);
        switch (operation)
        {
            case 0:
                result = (a * d + b) * e;
                problemText = "(" + Integer.toString(a) + "*" + Integer.toString(d) + " + " + Integer.toString(b) + ")* " +
                        Integer.toString(e) + " =\n";
                break;
            case 1:
                // Equals e * (a - b + c). Since e is positive, only the bracket decides the sign,
                // and each raise of c adds 5 * e to the answer.
                result = e*(a - b) + c * e;
                while (result < 0)
                {
                    c += 5;
                    result = e*(a - b) + c * e;
                }
                problemText = Integer.toString(e) + "*(" + Integer.toString(a) + " - " + Integer.toString(b) + ") + (" +
                        Integer.toString(c) + "*" + Integer.toString(e) + ") =\n";
                break;
            case 2:
                // Finds the smallest divisor >= 2 of a. For a in 2..20 this is its smallest
                // prime factor, so a / divisor is exact: a = 15 gives divisor = 3 and 5. a = 1 has none and
                // is divided by 1.
                divisor = 1;
                do {
                    divisor++;
                } while ((a % divisor != 0) && divisor <= 1000);
                if (a % divisor != 0) divisor = 1;

                result = a / divisor + b - c + (e * e);
                // Raising e grows e*e quickly. Example: a = 2, b = 1, c = 20, e = 1 gives 1 + 1 -
                // 20 + 1 = -17, and e = 6 gives 1 + 1 - 20 + 36 = 18.
                while (result < 0)
                {
                    e += 5;
                    result = a / divisor + b - c + (e * e);
                }

                problemText = Integer.toString(a) + "/" + Integer.toString(divisor) + " + " + Integer.toString(b) + " - " +
                        Integer.toString(c) + " + (" + Integer.toString (e) + "*" + Integer.toString(e) + ") =\n";
                break;
            case 3:
                result = (a * e - b - c) * d;
                while (result < 0)
                {
                    a += 5;
                    result = (a * e - b - c) * d;
                }
                problemText = "(" + Integer.toString(a) + "*" + Integer.toString(e) + " - " + Integer.toString(b) +
                        " - " + Integer.toString(c) + ")* " + Integer.toString(d) + " =\n";
                break;
            case 4:
                // Every term is positive, so the answer is at least (1 + 1) * 1 = 2.
                result = (a * e + c * e) * e;
                problemText = "(" + Integer.toString(a) + "*" + Integer.toString(e) + " + " + Integer.toString(c) +
                        "*" + Integer.toString(e) + ")* " + Integer.toString(e) + " =\n";
                break;
        }

        return new Problem(problemText, result);
    }

}
