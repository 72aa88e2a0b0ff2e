// Stand-in for the food-additives database's names: the EADDS table and its columns.
package com.chaeck.db;

public interface Constants {
    String TABLE_EADDS = "EADDS";
    String[] EADDS_COLUMNS = {"id", "eName", "eDescription", "eType1", "eType2", "eNotes", "eConditions"};
}
