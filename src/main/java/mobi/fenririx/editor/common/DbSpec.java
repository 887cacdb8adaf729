package mobi.fenririx.editor.common;

import mobi.fenririx.common.db.DbSpecAbstract;
import mobi.fenririx.editor.model.contacts.ContactsModel;

/**
 * The tables and indexes of the app's database.
 */
class DbSpec extends DbSpecAbstract {

	@Override
	protected Table[] tables() {
		return new Table[] {
			ContactsModel.tableSpec(),
		};
	}

	@Override
	protected Index[] indexes() {
		return new Index[] {
			ContactsModel.indexSpec(),
		};
	}
}
