/*
 * Widget provider that passes the widget_clock_ky switch key and WidgetClockKyService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetClockKyService;

public class WidgetClockKyReceiver extends WidgetReceiver {
    public WidgetClockKyReceiver() {
        super("widget_clock_ky", WidgetClockKyService.class);
    }
}
