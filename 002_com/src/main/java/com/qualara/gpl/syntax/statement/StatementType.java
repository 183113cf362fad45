package com.qualara.gpl.syntax.statement;

/**
 * Statement types.
 *
 */
public final class StatementType {

		// Only create objects of this type here.
		StatementType() {
		}
	}
