/*
 * Keeps one sparse row of coefficients keyed by variable id, as a singly linked list threaded
 * through three parallel arrays. head is the first slot, nextIndices links each slot to the next
 * and -1 ends the list. add and addVector insert after the last node with a smaller id, keeping
 * ascending id order. Freed slots get id -1 and are reused before the arrays double. Each
 * insertion calls addRow and raises usageCount on the variable, and removal lowers it.
 * updateFromRow combines getValue, remove and addVector to substitute one variable's definition
 * into this row.
 */
package app.solver;

import java.util.Arrays;

public class VariableRow implements SolverRow.Variables{

    /**
     * In addVector, added terms and resulting sums within plus or minus 0.001 count as zero.
     */
    private static float EPSILON = 0.001f;
    protected final VariableCache cache;
    private final SolverRow system;
    /**
     * Number of linked nodes; every walk stops after this many steps even before reaching -1.
     */
    int size = 0;
    /**
     * Length of the three arrays, doubled whenever no free slot remains.
     */
    private int capacity = 8;
    private SolverVariable pivot = null;
    /**
     * Indexed by slot: variable id, or -1 once the slot is freed by remove.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * -1 means the row is empty.
     */
    private int head = -1;

    // Last slot used in the backing arrays; once they are full it points at the most
    // recently freed slot.
    private int tail = -1;

    /**
     * Set once slots run out at the array end. From then on an insertion reuses a freed slot or
     * grows the arrays instead of taking tail + 1.
     */
    private boolean full = false;

    VariableRow(SolverRow system, VariableCache cache){
        this.system = system;
        this.cache = cache;
    }

    /**
     * Sets v's coefficient, replacing any existing one; a zero value removes v instead, passing
     * removeFromDefinition as true.
     */
    @Override
    public final void add(SolverVariable v, float value){
        if(value == 0){
            remove(v, true);
            return;
        }

        // Empty row: the entry goes into slot 0 and becomes the whole list.
        if(head == -1){
            head = 0;
            values[head] = value;
            variableIds[head] = v.id;
            nextIndices[head] = -1;
            v.usageCount++;
            v.addRow(system);
            size++;

            if(!full){
                tail++;
                if(tail >= variableIds.length){
                    full = true;
                    tail = variableIds.length - 1;
                }

            }

            return;
        }

        // An existing node for v is overwritten in place without touching usageCount. Otherwise
        // previous ends on the last node whose id is below v.id.
        int current = head;
        int previous = -1;

        for(int i = 0; current != -1 && i < size; i++){
            if(variableIds[current] == v.id){
                values[current] = value;
                return;
            }

            if(variableIds[current] < v.id)
                previous = current;

            int next = nextIndices[current];
            current = next;
        }

        // Picks a free slot: tail + 1 while not full. When full, tail itself is used if its id was
        // freed; otherwise the arrays are scanned for the first -1 id, but only while fewer nodes
        // than slots are in use.
        int hole = tail + 1;
        if(full)
            hole = variableIds[tail] == -1 ? tail : variableIds.length;

        if(hole >= variableIds.length && size < variableIds.length)
            for(int k = 0; k < variableIds.length; k++)
                if(variableIds[k] == -1){
                    hole = k;
                    break;
                }

        // No free slot, so the arrays double and the first new slot is used. With capacity 8 and 8
        // nodes, hole becomes 8, capacity 16 and tail 7, and tail moves to 8 after the insert.
        if(hole >= variableIds.length){
            hole = variableIds.length;
            capacity *= 2;
            full = false;
            tail = hole - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[hole] = v.id;
        values[hole] = value;

        // Links after previous, or at the head when no node has a smaller id; with ids 2 and 7
        // listed, inserting 5 places it between them.
        if(previous != -1){
            nextIndices[hole] = nextIndices[previous];
            nextIndices[previous] = hole;
        }else{
            nextIndices[hole] = head;
            head = hole;
        }

        // Registers this row with the variable and counts the use; remove undoes both.
        v.usageCount++;
        v.addRow(system);
        size++;

        if(!full)
            tail++;

        // Full when the nodes occupy every slot or tail runs past the end, which clamps tail to
        // the last index.
        if(size >= variableIds.length)
            full = true;

        if(tail >= variableIds.length){
            full = true;
            tail = variableIds.length - 1;
        }

    }

    @Override
    public int size(){
        return size;
    }

    /**
     * Walks from head to list position index, so positions follow the list's id order; an
     * out-of-range index gives null.
     */
    @Override
    public SolverVariable getVariable(int index){
        int current = head;

        for(int i = 0; current != -1 && i < size; i++, current = nextIndices[current])
            if(i == index)
                return cache.variables[variableIds[current]];

        return null;
    }

    /**
     * Detaches this row from each listed variable, then resets the list so the next insertion
     * starts at slot 0; the arrays keep their capacity.
     */
    @Override
    public final void clear(){
        int current = head;

        for(int i = 0; current != -1 && i < size; i++, current = nextIndices[current]){
            SolverVariable v = cache.variables[variableIds[current]];
            if(v != null)
                v.removeRow(system);
        }

        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    /**
     * Unlinks v and returns its coefficient, or 0 when v is absent. The pivot reference is dropped
     * if it was v, and removeRow runs only when removeFromDefinition is true.
     */
    @Override
    public final float remove(SolverVariable v, boolean removeFromDefinition){
        if(pivot == v)
            pivot = null;

        int current = head;
        if(current == -1)
            return 0;

        int previous = -1;
        for(int i = 0; current != -1 && i < size; i++){
            if(variableIds[current] == v.id){
                if(current == head)
                    head = nextIndices[current];
                else nextIndices[previous] = nextIndices[current];

                if(removeFromDefinition)
                    v.removeRow(system);

                v.usageCount--;
                size--;
                // Frees the slot for the slot search in add and addVector.
                variableIds[current] = -1;

                // When full, the freed slot becomes tail, the first candidate for the next
                // insertion.
                if(full)
                    tail = current;

                return values[current];
            }

            previous = current;
            current = nextIndices[current];
        }

        return 0;
    }

    @Override
    public boolean contains(SolverVariable variable){
        int current = head;
        if(current == -1)
            return false;

        for(int i = 0; current != -1 && i < size; i++, current = nextIndices[current])
            if(variableIds[current] == variable.id)
                return true;

        return false;
    }

    /**
     * Negates every coefficient in place; ids and order are unchanged.
     */
    @Override
    public void invert(){
        int current = head;

        for(int i = 0; current != -1 && i < size; i++, current = nextIndices[current])
            values[current] *= -1;

    }

    /**
     * Coefficient at list position index, or 0 past the end.
     */
    @Override
    public float get(int index){
        int current = head;

        for(int i = 0; current != -1 && i < size; i++, current = nextIndices[current])
            if(i == index)
                return values[current];

        return 0;
    }

    /**
     * Adds value to the variable's coefficient, inserting a node when it is absent. Unlike add it
     * accumulates rather than replaces; subtract decides whether a node that cancels out also
     * detaches this row from the variable.
     */
    @Override
    public void addVector(SolverVariable variable, float value, boolean subtract){
        // A term this small changes nothing: 0.0005 returns at once.
        if(value > -EPSILON && value < EPSILON)
            return;

        if(head == -1){
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageCount++;
            variable.addRow(system);
            size++;

            if(!full){
                tail++;
                if(tail >= variableIds.length){
                    full = true;
                    tail = variableIds.length - 1;
                }

            }

            return;
        }

        int current = head;
        int previous = -1;

        for(int i = 0; current != -1 && i < size; i++){
            if(variableIds[current] == variable.id){
                // Accumulates, then snaps near-zero sums: 0.5 plus -0.4995 gives 0.0005, which
                // becomes 0, and the node is unlinked.
                values[current] += value;
                if(values[current] > -EPSILON && values[current] < EPSILON)
                    values[current] = 0f;

                if(values[current] == 0){
                    if(current == head)
                        head = nextIndices[current];
                    else nextIndices[previous] = nextIndices[current];

                    if(subtract)
                        variable.removeRow(system);

                    if(full)
                        tail = current;

                    variable.usageCount--;
                    size--;
                }

                return;
            }

            if(variableIds[current] < variable.id)
                previous = current;

            int next = nextIndices[current];
            current = next;
        }

        // Same slot choice, growth and linking as in add.
        int hole = tail + 1;
        if(full)
            hole = variableIds[tail] == -1 ? tail : variableIds.length;

        if(hole >= variableIds.length && size < variableIds.length)
            for(int k = 0; k < variableIds.length; k++)
                if(variableIds[k] == -1){
                    hole = k;
                    break;
                }

        if(hole >= variableIds.length){
            hole = variableIds.length;
            capacity *= 2;
            full = false;
            tail = hole - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[hole] = variable.id;
        values[hole] = value;

        if(previous != -1){
            nextIndices[hole] = nextIndices[previous];
            nextIndices[previous] = hole;
        }else{
            nextIndices[hole] = head;
            head = hole;
        }

        variable.usageCount++;
        variable.addRow(system);
        size++;

        if(!full)
            tail++;

        if(tail >= variableIds.length){
            full = true;
            tail = variableIds.length - 1;
        }

    }

    /**
     * Coefficient of v found by id, 0 when v is not in the row.
     */
    @Override
    public final float getValue(SolverVariable v){
        int current = head;

        for(int i = 0; current != -1 && i < size; current = nextIndices[current], i++)
            if(variableIds[current] == v.id)
                return values[current];

        return 0;
    }

    /**
     * Replaces definitionRow.variable by its definition. With 2 on x here and x's row holding 3 on
     * y and -1 on z, x is removed and 6 on y and -2 on z are summed in. Returns the substituted
     * coefficient; when x is absent it is 0, and every addVector call then returns early.
     */
    @Override
    public float updateFromRow(SolverRow definitionRow, boolean removeFromDefinition){
        // Read before remove, which unlinks the node holding it.
        float value = getValue(definitionRow.variable);
            remove(definitionRow.variable, removeFromDefinition);

            SolverRow.Variables variables = definitionRow.variables;
            int count = variables.size();

            for(int i = 0; i < count; i++){
                SolverVariable v = variables.getVariable(i);
                addVector(v, variables.getValue(v) * value, removeFromDefinition);
            }

            return value;
    }

    /**
     * Float division: a zero value yields infinite or NaN coefficients rather than an exception.
     */
    @Override
    public void divide(float value){
        int current = head;

        for(int i = 0; current != -1 && i < size; current = nextIndices[current], i++)
            values[current] /= value;
    }

    /**
     * Each node appends " -> ", its coefficient, " : " and the variable looked up by id in the
     * cache.
     */
    @Override
    public String toString(){
        String str = "";

        int current = head;

        for(int i = 0; current != -1 && i < size; current = nextIndices[current], i++){
            str += " -> ";

            str += values[current] + " : ";

            str += cache.variables[variableIds[current]];
        }

        return str;
    }

}
