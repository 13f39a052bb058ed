package de.galvetix.hornbach.utils;

import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.util.List;

/**
 * Maps page numbers to table of contents entries.
 */
public class TOCUtil {
	private TOCUtil() {
	}

	/**
	 * Nutzt eine Liste von TOC und eine Seitenzahl um das zugehoerige TOC zu finden.
	 * 
	 * @param tocArray
	 *            Array der TOC.
	 * @param currentPage
	 *            Page
	 * @return Current TOC oder NULL
	 */
	public static TableOfContentsEntry getTOCByPageNumber(List<TableOfContentsEntry> tocArray,
			int currentPage) {
		int currentTOC = -1;
		// Entry i covers pages from its own start up to the next entry's start. With starts 1, 5
		// and 9, page 6 maps to the second entry.
		for (int i = 0; i < (tocArray.size() - 1); i++) {
			if ((currentPage >= tocArray.get(i).getPageNumber())
					&& (currentPage < tocArray.get(i + 1).getPageNumber())) {
				currentTOC = i;
				break;
			}
		}
		// aktuelle Seite könnte > als letzte Seite sein (Anhänge oder Impressum)
		if (currentPage >= tocArray.get(tocArray.size() - 1).getPageNumber()) {
			currentTOC = tocArray.size() - 1;
		}
		// Only pages before the first entry's start are left here.
		if (currentTOC == -1) {
			return null;
		} else {
			return tocArray.get(currentTOC);
		}
	}
}
