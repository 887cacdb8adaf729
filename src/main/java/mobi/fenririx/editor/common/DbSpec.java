/*
 * Gives its base class the tables and indexes that App's open helper creates on a fresh database:
 * the contacts cache and the decorations catalog that the sync fills.
 */
package mobi.fenririx.editor.common;

import mobi.fenririx.common.db.DbSpecAbstract;
import mobi.fenririx.editor.model.contacts.ContactsModel;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Frame;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.decorations.Heart;

/**
 * The tables and indexes of the app's database.
 */
class DbSpec extends DbSpecAbstract {

	@Override
	protected Table[] tables() {
		// Frame, Heart and Group tables hold a decoration's extra columns, joined on _id with the
		// decorations table.
		return new Table[] {
			ContactsModel.tableSpec(),
			Decorations.Db.tableSpec(),
			Frame.tableSpec(),
			Heart.tableSpec(),
			Group.tableSpec(),
		};
	}

	@Override
	protected Index[] indexes() {
		return new Index[] {
			ContactsModel.indexSpec(),
			Decorations.Db.indexSpec(),
		};
	}
}
