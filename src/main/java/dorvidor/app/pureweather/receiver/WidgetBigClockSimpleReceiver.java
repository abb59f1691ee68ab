/*
 * Widget provider that passes the widget_big_clock_simple switch key and
 * WidgetBigClockSimpleService to WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetBigClockSimpleService;

public class WidgetBigClockSimpleReceiver extends WidgetReceiver {
    public WidgetBigClockSimpleReceiver() {
        super("widget_big_clock_simple", WidgetBigClockSimpleService.class);
    }
}
