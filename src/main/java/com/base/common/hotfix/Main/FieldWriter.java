/*
 * Writes a value into one named field of one target object by reflection. The field is found on
 * the first setValue call by climbing from the object's runtime class through its superclasses,
 * and that lookup result is kept for every later call.
 */
package com.base.common.hotfix.Main;

import java.lang.reflect.Field;

public class FieldWriter<T> {
        private Object target;
        private Field targetField;
        private String fieldName;
        /**
         * Set before the search starts, so a failed lookup is never retried; later setValue calls
         * throw NoSuchFieldException at once.
         */
        private boolean initialized;

        public FieldWriter(Object targetObj, String fieldName) {
                if (targetObj == null) {
                        throw new IllegalArgumentException("obj cannot be null");
                }
                this.target = targetObj;
                this.fieldName = fieldName;
        }

        private void resolveField() {
                if (!this.initialized) {
                        this.initialized = true;
                        Class currentClass = this.target.getClass();
                        // getDeclaredField only sees fields declared on one class, so inherited
                        // private fields need this climb; the loop ends once getSuperclass returns
                        // null above Object.
                        while (currentClass != null) {
                               try {
                                     Field field = currentClass.getDeclaredField(fieldName);
                                     field.setAccessible(true);
                                     this.targetField = field;
                                     return;
                               } catch (Exception e) {
                                     // not declared here, try the superclass
                               } finally {
                                     currentClass = currentClass.getSuperclass();
                               }
                        }

                }
        }

        public void setValue(T value) throws IllegalAccessException, NoSuchFieldException {
                resolveField();
                // Stays null when no class in the chain declares the name.
                if (this.targetField == null) {
                        throw new NoSuchFieldException();
                } else {
                        this.targetField.set(this.target, value);
                }
        }

}
