// Stand-in for by.alretia.catalog.pdf.core.CorePageEntity of the PDF catalog viewer library (outside code,
// not on any registry): a page the native renderer can draw.
package by.alretia.catalog.pdf.core;

public interface CorePageEntity {
}
