/*
 * Widget provider that passes the widget_no_clock_tiny switch key and WidgetNoClockTinyService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetNoClockTinyService;

public class WidgetNoClockTinyReceiver extends WidgetReceiver {
    public WidgetNoClockTinyReceiver() {
        super("widget_no_clock_tiny", WidgetNoClockTinyService.class);
    }
}
