/*
 * Holds the four coefficients of a cubic and evaluates it at a given x.
 */
package dorvidor.app.pureweather.widget;

public class PolynomialCurve {

    float constant;
    float linear;
    float quadratic;
    float cubic;

    public PolynomialCurve(float constant, float linear, float quadratic, float cubic) {
        this.constant = constant;
        this.linear = linear;
        this.quadratic = quadratic;
        this.cubic = cubic;
    }

    public float evaluate(float x) {
        // Horner's form. For example, with cubic 1, quadratic 0, linear 2, constant 1 and x = 2:
        // ((1·2+0)·2+2)·2+1 = 13.
        return ((cubic * x + quadratic) * x + linear) * x + constant;
    }
}
