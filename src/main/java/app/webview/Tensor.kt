/*
 * Holds a float buffer sized to the product of the shape's dimensions, e.g. shape [1, 2] gives two
 * floats.
 */
package app.webview

class Tensor(@JvmField val shape: IntArray) {
    @JvmField val data = FloatArray(shape.fold(1) { size, dim -> size * dim })
}
