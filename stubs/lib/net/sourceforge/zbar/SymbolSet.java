/*
 * Stands in for ZBar's net.sourceforge.zbar.SymbolSet: the symbols found by the last scan.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
