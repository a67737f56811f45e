/*
 * Stores a sparse row of coefficients keyed by variable id as a singly linked list threaded
 * through three parallel arrays: variableIds and values hold each entry, nextIndices links to the
 * next slot, head names the first, and -1 ends the list. Inserts link a new entry after the last
 * visited entry with a smaller id, keeping ascending id order. Freed slots are tracked through
 * lastFreeIndex and full and reused before the arrays double. Adds, puts and removes also adjust
 * the variable's usageCount and call addToRow or removeFromRow with the owning row.
 */
package unnamed;

import java.util.Arrays;

/**
 * Variables of a row, kept as a linked list over parallel arrays and ordered by variable id.
 */
public class ArrayLinearRow implements EquationRow.Variables {

    /**
     * Amounts strictly between -0.001 and 0.001 are treated as zero by addVariable, both for
     * incoming amounts and for merged sums.
     */
    private static float EPSILON = 1E-3f;
    /**
     * Current length of the three arrays; starts at 8 and doubles whenever no slot is left.
     */
    private int capacity;
    /**
     * Turns a stored id back into a Variable through cache.variables, wherever an entry must be
     * reported or detached.
     */
    protected final VariableCache cache;
    /**
     * Number of linked entries; every traversal stops after this many steps as well as at the -1
     * terminator.
     */
    int currentSize;
    /**
     * nextIndices[i] is the slot that follows slot i in the list, or -1 for the last entry.
     */
    private int[] nextIndices;
    private int head;
    /**
     * While false, lastFreeIndex is the highest slot handed out so far and a new entry goes one
     * past it; once that reaches the array end this becomes true and lastFreeIndex instead names
     * the most recently freed slot.
     */
    private boolean full;
    private int lastFreeIndex;
    /**
     * The shown code only ever resets this to null, in removeVariable.
     */
    private Variable pivotVariable = null;
    /**
     * Row passed to each variable's addToRow and removeFromRow calls.
     */
    private final EquationRow system;
    private float[] values;
    private int[] variableIds;

    ArrayLinearRow(EquationRow row, VariableCache variableCache) {
        this.currentSize = 0;
        this.capacity = 8;
        this.variableIds = new int[8];
        this.nextIndices = new int[8];
        this.values = new float[8];
        this.head = -1;
        this.lastFreeIndex = -1;
        this.full = false;
        this.system = row;
        this.cache = variableCache;
    }

    @Override
    public final float getVariableValue(Variable variable) {
        // Linear walk from head; an absent variable yields 0, the same as a zero coefficient.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            if (this.variableIds[index] == variable.id) {
                return this.values[index];
            }
            index = this.nextIndices[index];
            count++;
        }
        return 0.0f;
    }

    @Override
    public boolean hasVariable(Variable variable) {
        int index = this.head;
        if (index == -1) {
            return false;
        }
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            if (this.variableIds[index] == variable.id) {
                return true;
            }
            index = this.nextIndices[index];
            count++;
        }
        return false;
    }

    @Override
    public int getSize() {
        return this.currentSize;
    }

    @Override
    public final void clear() {
        // Each cached variable is detached from the owning row before the indices reset; array
        // contents stay and are overwritten by later inserts, the next one landing in slot 0.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            Variable variable = this.cache.variables[this.variableIds[index]];
            if (variable != null) {
                variable.removeFromRow(this.system);
            }
            index = this.nextIndices[index];
            count++;
        }
        this.head = -1;
        this.lastFreeIndex = -1;
        this.full = false;
        this.currentSize = 0;
    }

    @Override
    public Variable getVariable(int position) {
        // Position counts along the link order, not the array slot, so 0 is the head entry; an
        // out-of-range position gives null.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            if (count == position) {
                return this.cache.variables[this.variableIds[index]];
            }
            index = this.nextIndices[index];
            count++;
        }
        return null;
    }

    @Override
    public void addVariable(Variable variable, float amount, boolean updateVariable) {
        // amounts within EPSILON of zero are ignored
        if (!(amount > (-EPSILON) && amount < EPSILON)) {
            // Empty list: the entry always goes in slot 0 and becomes the head, whatever
            // lastFreeIndex holds.
            int index = this.head;
            if (index == -1) {
                this.head = 0;
                this.values[0] = amount;
                this.variableIds[0] = variable.id;
                this.nextIndices[0] = -1;
                variable.usageCount++;
                variable.addToRow(this.system);
                this.currentSize++;
                // Advances the allocation cursor; the first insert after construction moves
                // lastFreeIndex from -1 to 0.
                if (!this.full) {
                    int nextFree = this.lastFreeIndex + 1;
                    this.lastFreeIndex = nextFree;
                    int[] ids = this.variableIds;
                    if (nextFree >= ids.length) {
                        this.full = true;
                        this.lastFreeIndex = ids.length - 1;
                        return;
                    }
                    return;
                }
                return;
            }
            int count = 0;
            int previous = -1;
            while (index != -1 && count < this.currentSize) {
                int id = this.variableIds[index];
                int targetId = variable.id;
                // Merges into an existing entry by summing; a sum within EPSILON is snapped to 0
                // and the entry unlinked, e.g. 0.5 plus -0.5005 gives about -0.0005, which becomes
                // 0 and removes the variable.
                if (id == targetId) {
                    float[] vals = this.values;
                    float sum = vals[index] + amount;
                    float epsilon = EPSILON;
                    if (sum > (-epsilon) && sum < epsilon) {
                        sum = 0.0f;
                    }
                    vals[index] = sum;
                    if (sum == 0.0f) {
                        if (index == this.head) {
                            this.head = this.nextIndices[index];
                        } else {
                            int[] links = this.nextIndices;
                            links[previous] = links[index];
                        }
                        // Only the removeFromRow notification depends on updateVariable;
                        // usageCount and the size change regardless.
                        if (updateVariable) {
                            variable.removeFromRow(this.system);
                        }
                        // When the arrays are full, the unlinked slot becomes the next candidate
                        // for reuse.
                        if (this.full) {
                            this.lastFreeIndex = index;
                        }
                        variable.usageCount--;
                        this.currentSize--;
                        return;
                    }
                    return;
                }
                // previous ends as the last visited entry with a smaller id, so the new entry
                // links right after it, or becomes the head if none is smaller. Example: ids 2 ->
                // 5 -> 9, inserting 7 leaves previous at the slot holding 5.
                if (id < targetId) {
                    previous = index;
                }
                index = this.nextIndices[index];
                count++;
            }
            // Chooses a slot: one past lastFreeIndex when not full; when full, lastFreeIndex only
            // if its id was cleared to -1, otherwise past the end.
            int slot = this.lastFreeIndex;
            if (this.full) {
                int[] fullIds = this.variableIds;
                if (fullIds[slot] != -1) {
                    slot = fullIds.length;
                }
            } else {
                slot++;
            }
            int[] ids = this.variableIds;
            // Past the end but with spare room, the first slot whose id is -1 is taken instead of
            // growing.
            if (slot >= ids.length && this.currentSize < ids.length) {
                int search = 0;
                while (true) {
                    int[] searchIds = this.variableIds;
                    if (search >= searchIds.length) {
                        break;
                    } else if (searchIds[search] == -1) {
                        slot = search;
                        break;
                    } else {
                        search++;
                    }
                }
            }
            int[] currentIds = this.variableIds;
            // No slot left, so capacity doubles and the entry takes the first new slot. Example: 8
            // slots all used gives capacity 16, the entry goes to slot 8, lastFreeIndex is set to
            // 7 here and advanced to 8 below.
            if (slot >= currentIds.length) {
                slot = currentIds.length;
                int newCapacity = this.capacity * 2;
                this.capacity = newCapacity;
                this.full = false;
                this.lastFreeIndex = slot - 1;
                this.values = Arrays.copyOf(this.values, newCapacity);
                this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
            }
            this.variableIds[slot] = variable.id;
            this.values[slot] = amount;
            if (previous != -1) {
                int[] links = this.nextIndices;
                links[slot] = links[previous];
                links[previous] = slot;
            } else {
                this.nextIndices[slot] = this.head;
                this.head = slot;
            }
            variable.usageCount++;
            variable.addToRow(this.system);
            this.currentSize++;
            if (!this.full) {
                this.lastFreeIndex++;
            }
            int[] finalIds = this.variableIds;
            // Once the cursor passes the last slot, switch to reuse mode with lastFreeIndex
            // clamped to the last valid slot.
            if (this.lastFreeIndex >= finalIds.length) {
                this.full = true;
                this.lastFreeIndex = finalIds.length - 1;
            }
        }
    }

    @Override
    public void invert() {
        // Negates each coefficient in place; membership and order are unchanged.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            float[] vals = this.values;
            vals[index] = vals[index] * -1.0f;
            index = this.nextIndices[index];
            count++;
        }
    }

    @Override
    public float getValueAt(int position) {
        // Uses the same link-order position as getVariable and returns 0 when out of range.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            if (count == position) {
                return this.values[index];
            }
            index = this.nextIndices[index];
            count++;
        }
        return 0.0f;
    }

    @Override
    public final float removeVariable(Variable variable, boolean updateVariable) {
        // The pivot reference is dropped even when the variable turns out not to be in the list.
        // Returns the removed coefficient, or 0 when absent or empty.
        if (this.pivotVariable == variable) {
            this.pivotVariable = null;
        }
        int index = this.head;
        if (index == -1) {
            return 0.0f;
        }
        int count = 0;
        int previous = -1;
        while (index != -1 && count < this.currentSize) {
            if (this.variableIds[index] == variable.id) {
                if (index == this.head) {
                    this.head = this.nextIndices[index];
                } else {
                    int[] links = this.nextIndices;
                    links[previous] = links[index];
                }
                if (updateVariable) {
                    variable.removeFromRow(this.system);
                }
                variable.usageCount--;
                this.currentSize--;
                // Marking the id -1 is what lets the slot selection in addVariable and putVariable
                // reuse this slot.
                this.variableIds[index] = -1;
                if (this.full) {
                    this.lastFreeIndex = index;
                }
                return this.values[index];
            }
            previous = index;
            index = this.nextIndices[index];
            count++;
        }
        return 0.0f;
    }

    @Override
    public float updateFromSystem(EquationRow row, boolean updateVariable) {
        // Replaces row.rowVariable by that row's terms scaled by its coefficient here. Example:
        // this holds 2x + 3y, the row's rowVariable is y with terms x:1 and z:-4; 3 is read, y
        // removed, 3x and -12z added, leaving 5x - 12z, and 3 is returned. If rowVariable is
        // absent the coefficient is 0, so every scaled amount is 0 and ignored by addVariable.
        float variableValue = getVariableValue(row.rowVariable);
        removeVariable(row.rowVariable, updateVariable);
        EquationRow.Variables rowVariables = row.variables;
        int size = rowVariables.getSize();
        for (int i = 0; i < size; i++) {
            Variable variable = rowVariables.getVariable(i);
            addVariable(variable, rowVariables.getVariableValue(variable) * variableValue, updateVariable);
        }
        return variableValue;
    }

    @Override
    public void divideByAmount(float amount) {
        // Divides every coefficient in place; entries are not dropped even if a quotient becomes
        // tiny, and dividing by 0 follows float rules, giving infinities or NaN.
        int index = this.head;
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            float[] vals = this.values;
            vals[index] = vals[index] / amount;
            index = this.nextIndices[index];
            count++;
        }
    }

    @Override
    public final void putVariable(Variable variable, float value) {
        // Unlike addVariable, only an exact 0 removes the entry, with no EPSILON band, and removal
        // always notifies the variable.
        if (value == 0.0f) {
            removeVariable(variable, true);
            return;
        }
        int index = this.head;
        if (index == -1) {
            this.head = 0;
            this.values[0] = value;
            this.variableIds[0] = variable.id;
            this.nextIndices[0] = -1;
            variable.usageCount++;
            variable.addToRow(this.system);
            this.currentSize++;
            if (!this.full) {
                int nextFree = this.lastFreeIndex + 1;
                this.lastFreeIndex = nextFree;
                int[] ids = this.variableIds;
                if (nextFree >= ids.length) {
                    this.full = true;
                    this.lastFreeIndex = ids.length - 1;
                    return;
                }
                return;
            }
            return;
        }
        int count = 0;
        int previous = -1;
        while (index != -1 && count < this.currentSize) {
            int id = this.variableIds[index];
            int targetId = variable.id;
            // An existing entry is overwritten rather than summed, and its usageCount is left
            // alone.
            if (id == targetId) {
                this.values[index] = value;
                return;
            }
            if (id < targetId) {
                previous = index;
            }
            index = this.nextIndices[index];
            count++;
        }
        int slot = this.lastFreeIndex;
        if (this.full) {
            int[] fullIds = this.variableIds;
            if (fullIds[slot] != -1) {
                slot = fullIds.length;
            }
        } else {
            slot++;
        }
        int[] ids = this.variableIds;
        if (slot >= ids.length && this.currentSize < ids.length) {
            int search = 0;
            while (true) {
                int[] searchIds = this.variableIds;
                if (search >= searchIds.length) {
                    break;
                } else if (searchIds[search] == -1) {
                    slot = search;
                    break;
                } else {
                    search++;
                }
            }
        }
        int[] currentIds = this.variableIds;
        if (slot >= currentIds.length) {
            slot = currentIds.length;
            int newCapacity = this.capacity * 2;
            this.capacity = newCapacity;
            this.full = false;
            this.lastFreeIndex = slot - 1;
            this.values = Arrays.copyOf(this.values, newCapacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }
        this.variableIds[slot] = variable.id;
        this.values[slot] = value;
        if (previous != -1) {
            int[] links = this.nextIndices;
            links[slot] = links[previous];
            links[previous] = slot;
        } else {
            this.nextIndices[slot] = this.head;
            this.head = slot;
        }
        variable.usageCount++;
        variable.addToRow(this.system);
        int newSize = this.currentSize + 1;
        this.currentSize = newSize;
        if (!this.full) {
            this.lastFreeIndex++;
        }
        int[] finalIds = this.variableIds;
        // Unlike addVariable, filling every slot by count also switches to reuse mode, even before
        // lastFreeIndex reaches the end.
        if (newSize >= finalIds.length) {
            this.full = true;
        }
        if (this.lastFreeIndex >= finalIds.length) {
            this.full = true;
            this.lastFreeIndex = finalIds.length - 1;
        }
    }

    @Override
    public String toString() {
        // Lists entries in link order, each as " -> value : variable"; an empty list gives the
        // empty string.
        int index = this.head;
        String str = "";
        int count = 0;
        while (index != -1 && count < this.currentSize) {
            str = ((str + " -> ") + this.values[index] + " : ") + this.cache.variables[this.variableIds[index]];
            index = this.nextIndices[index];
            count++;
        }
        return str;
    }
}
