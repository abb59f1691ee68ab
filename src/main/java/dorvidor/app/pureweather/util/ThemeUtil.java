/*
 * Maps a stored theme index to its AppTheme style resource.
 */
package dorvidor.app.pureweather.util;

import dorvidor.app.pureweather.R;

/**
 * 主题工具类
 */
public class ThemeUtil {

    /**
     * Indices 0 to 14 each select one colour theme in case order, for example 2 gives
     * AppTheme_Pink and 13 gives AppTheme_BlueGray. Any other index, such as -1 or 15, matches no
     * case and returns 0, which is not a valid resource id, so callers must keep the stored index
     * in range or check for 0 before applying the theme.
     */
    public static int getThemeResId(int index){
        int res = 0;
        switch (index){
            case 0:
                res = R.style.AppTheme_Blue;
                break;
            case 1:
                res = R.style.AppTheme_LightBlue;
                break;
            case 2:
                res = R.style.AppTheme_Pink;
                break;
            case 3:
                res = R.style.AppTheme_Red;
                break;
            case 4:
                res = R.style.AppTheme_Purple;
                break;
            case 5:
                res = R.style.AppTheme_DeepPurple;
                break;
            case 6:
                res = R.style.AppTheme_Teal;
                break;
            case 7:
                res = R.style.AppTheme_DeepOrange;
                break;
            case 8:
                res = R.style.AppTheme_Green;
                break;
            case 9:
                res = R.style.AppTheme_Cyan;
                break;
            case 10:
                res = R.style.AppTheme_Orange;
                break;
            case 11:
                res = R.style.AppTheme_Indigo;
                break;
            case 12:
                res = R.style.AppTheme_Brown;
                break;
            case 13:
                res = R.style.AppTheme_BlueGray;
                break;
            case 14:
                res = R.style.AppTheme_Amber;
                break;
        }
        return res;
    }
}
