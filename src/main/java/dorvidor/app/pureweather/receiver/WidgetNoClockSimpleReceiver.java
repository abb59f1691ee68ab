/*
 * Widget provider that passes the widget_no_clock_simple switch key and WidgetNoClockSimpleService
 * to WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetNoClockSimpleService;

public class WidgetNoClockSimpleReceiver extends WidgetReceiver {
    public WidgetNoClockSimpleReceiver() {
        super("widget_no_clock_simple", WidgetNoClockSimpleService.class);
    }
}
