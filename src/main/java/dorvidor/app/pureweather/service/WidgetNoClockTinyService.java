package dorvidor.app.pureweather.service;

/**
 * 迷你小部件的服务. ServiceStarter 在开关 widget_no_clock_tiny 打开时启动它;
 * 这个小部件的布局和接收器还没有, 所以它只保持运行, 不绘制
 */
public class WidgetNoClockTinyService extends BaseService {
}
