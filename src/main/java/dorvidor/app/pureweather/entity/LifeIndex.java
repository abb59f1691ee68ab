/*
 * Bean for one lifestyle index entry: a numeric category code, its display name, a level string
 * and advice text. All are set and read through plain accessors with no validation.
 */
package dorvidor.app.pureweather.entity;

/**
 * 生活指数
 */
public class LifeIndex {

    private int code; // 0..5: pp, gm, xc, ct, uv, yd
    private String name;
    private String level;
    private String advice;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }
}
