package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in for MaterialScrollBar's nameable adapter: an adapter that names each row by a letter,
 * which DragScrollBar shows while its handle is dragged.
 */
public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
