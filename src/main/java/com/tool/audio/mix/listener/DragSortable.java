/*
 * Declares no methods. SongEditAdapter implements it as a type marker alongside ItemMoveListener.
 */
package com.tool.audio.mix.listener;

public interface DragSortable {

}
