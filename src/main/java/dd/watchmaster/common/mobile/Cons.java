/*
 * Mobile constants, adding one lazily created AppBus shared by all callers.
 */
package dd.watchmaster.common.mobile;

/*
 * 모바일용 상수 속성값 등.
 */
public class Cons extends dd.watchmaster.common.Cons {
	private static AppBus bus;

	public static AppBus getBusInstance() {
		if (bus == null) {
			bus = new AppBus();
		}
		return bus;
	}
}
