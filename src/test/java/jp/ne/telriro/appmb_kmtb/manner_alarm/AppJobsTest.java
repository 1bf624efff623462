package jp.ne.telriro.appmb_kmtb.manner_alarm;

import java.lang.reflect.Field;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	static MyRenderer renderer(MainActivity activity) throws Exception {
		Field f = MainActivity.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		return (MyRenderer) f.get(activity);
	}
}
