/*
 * Widget provider that passes the widget_clock_simple switch key and WidgetClockSimpleService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetClockSimpleService;

public class WidgetClockSimpleReceiver extends WidgetReceiver {
    public WidgetClockSimpleReceiver() {
        super("widget_clock_simple", WidgetClockSimpleService.class);
    }
}
