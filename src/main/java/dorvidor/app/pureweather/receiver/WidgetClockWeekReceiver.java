/*
 * Widget provider that passes the widget_clock_week switch key and WidgetClockWeekService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetClockWeekService;

public class WidgetClockWeekReceiver extends WidgetReceiver {
    public WidgetClockWeekReceiver() {
        super("widget_clock_week", WidgetClockWeekService.class);
    }
}
