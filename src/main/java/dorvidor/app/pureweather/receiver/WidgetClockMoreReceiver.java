/*
 * Widget provider that passes the widget_clock_more switch key and WidgetClockMoreService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetClockMoreService;

public class WidgetClockMoreReceiver extends WidgetReceiver {
    public WidgetClockMoreReceiver() {
        super("widget_clock_more", WidgetClockMoreService.class);
    }
}
