/*
 * Creates the single factory on first request. Its constructor builds each OBO and OBI worker
 * listed, passes the factory to each one, and keeps no reference to them itself.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.Factory;
import com.qualara.charteditor.util.iocvfactory.IWorker;

public class IOCVFactory extends Factory {

	public static IWorker getInstance() {
		if (null == singleton)
			singleton = new IOCVFactory();
		return singleton;
	}

	private IOCVFactory() {
		new OBOA(this);
		new OBOF(this);
		new OBOTIM(this);
		new OBODT(this);
		new OBOADA(this);
		new OBOWMO(this);
		new OBOWYR(this);
		new OBOJDA(this);
		new OBOQMO(this);
		new OBOCC(this);

		new OBIF(this);
		new OBIA(this);
		new OBITIM(this);
		new OBIDAT(this);
		new OBIJDT(this);
		new OBIDTM(this);
		new OBIDTT(this);
		new OBIMON(this);
		new OBIMOY(this);
		new OBIWKY(this);
		new OBIWKD(this);
		new OBIQYR(this);
	}

	static private IOCVFactory singleton = null;
}
