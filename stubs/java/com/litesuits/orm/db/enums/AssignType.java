// Stand-in for LiteOrm (com.litesuits.orm), which the Maven registry here does not serve.
// How a primary key gets its value; the app uses only AUTO_INCREMENT (the database assigns it).
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
