/*
 * Runs compiled scripts on a stack machine, with a host Function implementation supplying built-in
 * calls, string text, end-of-run notice and error output. Each loaded Code owns its instruction
 * arrays, its string-id table and its locals. All Codes share the VM's operand stack, register
 * bank, bit flags and global slots. A Code keeps its instruction pointer between execute calls, so
 * a host call that returns RET_ESCAPE suspends the script; the host then calls setEscapeReturn and
 * execute again, and the run resumes at that call. Stack entries are tagged Data pairs whose type
 * decides whether value is a number or an index, and Arg gives host functions typed reads of call
 * arguments.
 */
package syronor.wws.soe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class ScriptVM {

    // =========================================================================
    // Variable
    // =========================================================================
    public static final int EMPTY_ID = -1;
    /**
     * Sentinel that getters return for out-of-range or wrong-type lookups, and that findLabel
     * returns when no label matches; a stored Integer.MIN_VALUE can't be told apart from it.
     */
    public static final int ERROR = Integer.MIN_VALUE;

    /**
     * Type tags kept in Data.type: for CONST, value is the number itself; for STRING it indexes
     * the running code's stringIds; for FLAG, LOCAL and GLOBAL it indexes that storage; for
     * GLOBAL_STRING it indexes a global slot holding text.
     */
    public static final byte SDT_CONST = 0;
    public static final byte SDT_STRING = 1;
    public static final byte SDT_FLAG = 2;
    public static final byte SDT_LOCAL = 3;
    public static final byte SDT_GLOBAL = 4;
    public static final byte SDT_GLOBAL_STRING = 5;
    /**
     * Tag returned by type lookups whose index is out of range; the opcode switches treat it as
     * "do nothing".
     */
    public static final byte SDT_UNKNOWN = 127;

    /**
     * Host callbacks for FUNC instructions, string lookup, end of run and error reports.
     */
    private Function functionClass;
    /**
     * Loaded codes in load order; lookups by id scan this list from the start.
     */
    private ArrayList<Code> code;
    /**
     * Next id for getNextID; init sets it back to 0 and nothing else lowers it.
     */
    private int codeID;

    /**
     * Operand stack shared by every code; the last element is the top.
     */
    private LinkedList<Data> stack;

    private static final int REGISTER_SIZE = 8;
    /**
     * Starts with REGISTER_SIZE zeroed slots; setRegister grows it for larger indices and init
     * zeroes it without shrinking.
     */
    private ArrayList<Data> register;

    /**
     * Null when the VM was sized with no flags, in which case every flag read gives false and
     * every write fails.
     */
    private BitFlag flag;
    /**
     * Null when sized with no globals, so every global getter takes its out-of-range path.
     */
    private ArrayList<Global> global;

    /**
     * One tagged value; Data objects on the stack are always freshly made by the push helpers,
     * while register, local and global slots are updated in place.
     */
    private class Data {
        protected byte type;
        protected int value;

        private Data() {
            type = SDT_CONST;
            value = 0;
        }
        private Data(byte type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    private class Global extends Data {
        /**
         * Holds text only when type is SDT_GLOBAL_STRING; save never writes it.
         */
        protected String string;

        private Global() {
            super();
            string = null;
        }
        private Global(byte type, int value, String string) {
            super(type, value);
            this.string = string;
        }
    }

    /**
     * Contract a host implements to give scripts their built-in functions and to receive notices.
     */
    public interface Function extends FunctionDefine {
        /**
         * A vmFunction result equal to this suspends the running code instead of being pushed.
         */
        public static final int RET_ESCAPE = Integer.MAX_VALUE;

        /**
         * Called for each FUNC instruction with the calling code, the function number from operand
         * B and a view of the top operand-A stack entries; any other return value is pushed as a
         * CONST.
         */
        public int vmFunction(Code code, int id, Code.Arg arg);
        /**
         * Called once a code runs past its last instruction, after it is marked as no longer
         * executing.
         */
        public void vmExecuteEnd(Code code);
        /**
         * Maps an entry of a code's stringIds table to text.
         */
        public String vmGetString(int stringID);
        /**
         * Receives messages already wrapped by error.
         */
        public void vmError(String error);
    }



    // =========================================================================
    // I/O
    // =========================================================================
    public ScriptVM(Function functionClass) {
        // A VM with no flags and no globals.
        this(functionClass, 0, 0);
    }

    /**
     * The register list is built only here; init then resets everything else, so the same VM can
     * be re-sized later with init.
     */
    public ScriptVM(Function functionClass, int flagSize, int globalSize) {
        this.functionClass = functionClass;
        this.code = new ArrayList<Code>();
        this.stack = new LinkedList<Data>();

        this.register = new ArrayList<Data>(REGISTER_SIZE);
        for(int i = 0; i < REGISTER_SIZE; i++) {
            register.add(new Data());
        }

        this.flag = null;
        this.global = null;

        init(flagSize, globalSize);
    }

    /**
     * Drops every loaded code from the list and restarts ids at 0, so ids handed out before may be
     * given again. Registers keep their current length but are zeroed. Flags and globals are
     * rebuilt with the new sizes, and a size of zero or less leaves them null.
     */
    public void init(int flagSize, int globalSize) {
        // code
        this.code.clear();
        this.codeID = 0;

        // stack
        this.stack.clear();

        // register
        for(Data i : register) {
            i.type = SDT_CONST;
            i.value = 0;
        }

        // flag
        if(flagSize > 0) {
            // A new BitFlag is cleared before use so every flag starts false.
            flag = new BitFlag(flagSize);
            flag.reset(false);
        } else {
            flag = null;
        }

        // global
        if(globalSize > 0) {
            global = new ArrayList<Global>(globalSize);
            for(int i = 0; i < globalSize; i++) {
                global.add(new Global());
            }
        } else {
            global = null;
        }
    }

    /**
     * Writes the flag block in BitFlag's own format, or a zero int when there are no flags, then
     * an int count of globals and, per global, a type byte and a value int. With 3 globals the
     * global part is 4 + 3 × 5 = 19 bytes. Strings are not written, so a slot saved as
     * GLOBAL_STRING keeps its type on load but has null text. Always returns true.
     */
    public boolean save(DataBuffer data) {
        // flag
        if(flag != null) {
            flag.save(data);
        } else {
            data.writeInt(0);
        }

        // global
        if(global != null) {
            data.writeInt(global.size());
            for(Global entry : global) {
                data.writeByte(entry.type);
                data.writeInt(entry.value);
                // strings are not saved
            }
        } else {
            data.writeInt(0);
        }

        return true;
    }

    /**
     * Reads the layout save writes, in the same order. A BitFlag is created when there is none, so
     * saved flags load even into a VM sized without flags. Saved globals overwrite existing slots
     * in order up to the current slot count; the rest are skipped. Example: 5 saved, 3 slots, so 3
     * are read and 2 × 5 = 10 bytes skipped.
     */
    public boolean load(DataBuffer data) {
        // flag
        if(flag == null) {
            flag = new BitFlag();
        }
        flag.load(data);

        // global
        int count = data.readInt();
        // The new list has capacity but no elements, so with no slots beforehand every saved
        // global entry is skipped below.
        if(global == null && count > 0) {
            global = new ArrayList<Global>(count);
        }

        int i = 0;
        while(i < count && i < global.size()) {
            global.get(i).type = data.readByte();
            global.get(i).value = data.readInt();
            // Text is cleared since it was never saved.
            global.get(i).string = null;
            i++;
        }
        if(count - i > 0) {
            // Each skipped entry is one byte plus one int, matching what save wrote.
            data.skip((count - i) * (Byte.BYTES + Integer.BYTES));
        }

        return true;
    }

    /**
     * Reads just the flag block into a caller-supplied BitFlag and skips over the global block,
     * leaving the buffer after a whole saved state without touching any VM. Returns false, reading
     * nothing, when either argument is null.
     */
    public static boolean loadFlag(DataBuffer data, BitFlag flag) {
        if(data != null && flag != null) {
            // BitFlag
            flag.load(data);

            // Global
            int count = data.readInt();
            data.skip(count * (Byte.BYTES + Integer.BYTES));

            return true;
        }
        return false;
    }

    /**
     * Parses one code unit, gives it the next id and appends it; the returned id is what execute,
     * unloadCode and the other id-based methods take.
     */
    public int loadCode(DataBuffer data) {
        Code loaded = new Code(data);
        this.code.add(loaded);
        return loaded.getID();
    }

    /**
     * An id that isn't loaded is ignored.
     */
    public void unloadCode(int id) {
        Code target = getCode(id);
        if(target != null) {
            target.unload();
            // Code does not override equals, so removal is by object identity and still finds it
            // after unload has cleared its id.
            this.code.remove(target);
        }
    }

    public void unloadCodeAll() {
        for(Code c : this.code) {
            c.unload();
        }
        this.code.clear();
    }

    /**
     * Together with getCodeID, lets a host walk every loaded code by position.
     */
    public int getCodeCount() {
        return this.code.size();
    }

    /**
     * Index is a position in load order, not an id; out of range gives EMPTY_ID.
     */
    public int getCodeID(int index) {
        if(index >= 0 && index < code.size()) {
            return code.get(index).getID();
        }
        return EMPTY_ID;
    }

    /**
     * Post-increment, so ids run 0, 1, 2 and so on from the last init.
     */
    private int getNextID() {
        return codeID++;
    }

    /**
     * Linear search by id; null when no code has it.
     */
    private Code getCode(int id) {
        for(Code c : this.code) {
            if(c.getID() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * True from the start of an execute until that code reaches its end, so a code suspended by
     * RET_ESCAPE still reports true; false for an unknown id.
     */
    public boolean isCodeExecute(int id) {
        Code target = getCode(id);
        if(target != null) {
            return target.isExecute();
        }
        return false;
    }

    /**
     * True if any loaded code is running or suspended; entries with EMPTY_ID are passed over.
     */
    public boolean isCodeExecute() {
        for(Code c : this.code) {
            if(c.getID() != EMPTY_ID && c.isExecute()) {
                return true;
            }
        }
        return false;
    }



    // =========================================================================
    // Stack
    // =========================================================================
    private void pushAddress(byte type, int value) {
        // Pushes a reference whose type says how value is read later, for example (LOCAL, 2)
        // meaning local slot 2.
        stack.add(new Data(type, value));
    }

    private void pushInt(int value) {
        stack.add(new Data(SDT_CONST, value));
    }

    /**
     * Booleans travel as CONST 1 or 0.
     */
    private void pushBoolean(boolean value) {
        stack.add(new Data(SDT_CONST, value ? 1 : 0));
    }

    /**
     * On an empty stack LinkedList.removeLast throws NoSuchElementException.
     */
    private void pop() {
        stack.removeLast();
    }

    /**
     * A size of zero or less removes nothing.
     */
    private void pop(int size) {
        while(size > 0) {
            stack.removeLast();
            size--;
        }
    }

    /**
     * With isRemove false this only peeks; opcodes peek the type first and then read the value
     * with removal, so both fields come from the same top entry and it is dropped once.
     */
    private byte popType(boolean isRemove) {
        return isRemove ? stack.removeLast().type : stack.getLast().type;
    }

    private int popValue(boolean isRemove) {
        return isRemove ? stack.removeLast().value : stack.getLast().value;
    }

    /**
     * Any nonzero value counts as true, whatever the entry's type tag.
     */
    private boolean popBoolean(boolean isRemove) {
        return isRemove ? stack.removeLast().value != 0 : stack.getLast().value != 0;
    }



    // =========================================================================
    // Register
    // =========================================================================
    private boolean setRegister(int index, byte type, int value) {
        if(index >= 0) {
            if(register != null) {
                if(index >= register.size()) {
                    // expand
                    while(register.size() <= index) {
                        register.add(new Data());
                    }
                    register.add(index, new Data(type, value));
                } else {
                    register.get(index).type = type;
                    register.get(index).value = value;
                }
            } else {
                register = new ArrayList<Data>(index + 1);
                register.get(index).type = type;
                register.get(index).value = value;
            }
            return true;
        }
        return false;
    }

    /**
     * SDT_UNKNOWN for indices outside the current list.
     */
    private byte getRegisterType(int index) {
        if(register != null && index >= 0 && index < register.size()) {
            return register.get(index).type;
        }
        return SDT_UNKNOWN;
    }

    /**
     * ERROR for indices outside the current list, so REGREAD of such an index pushes (UNKNOWN,
     * ERROR).
     */
    private int getRegisterValue(int index) {
        if(register != null && index >= 0 && index < register.size()) {
            return register.get(index).value;
        }
        return ERROR;
    }



    // =========================================================================
    // Flag
    // =========================================================================
    public int getFlagSize() {
        if(this.flag != null) {
            return this.flag.size();
        }
        return 0;
    }

    /**
     * False, with nothing changed, when there are no flags or the index is out of range.
     */
    public boolean setFlag(int index, boolean value) {
        if(this.flag != null && index >= 0 && index < this.flag.size()) {
            flag.set(index, value);
            return true;
        }
        return false;
    }

    /**
     * Out of range, or no flags at all, reads as false.
     */
    public boolean getFlag(int index) {
        if(this.flag != null && index >= 0 && index < this.flag.size()) {
            return flag.get(index);
        }
        return false;
    }

    /**
     * Clears every bit and keeps the size.
     */
    public void resetFlag() {
        if(flag != null) {
            flag.reset(false);
        }
    }



    // =========================================================================
    // Global
    // =========================================================================
    public int getGlobalSize() {
        if(this.global != null) {
            return this.global.size();
        }
        return 0;
    }

    /**
     * Marks the slot numeric; any old text is left in the field but getGlobalString ignores it
     * once the type is CONST.
     */
    public boolean setGlobal(int index, int value) {
        if(this.global != null && index >= 0 && index < this.global.size()) {
            this.global.get(index).type = SDT_CONST;
            this.global.get(index).value = value;
            return true;
        }
        return false;
    }

    /**
     * Marks the slot as text; the numeric value field is left as it was, and null text is stored
     * as given.
     */
    public boolean setGlobal(int index, String value) {
        if(this.global != null && index >= 0 && index < this.global.size()) {
            this.global.get(index).type = SDT_GLOBAL_STRING;
            this.global.get(index).string = value;
            return true;
        }
        return false;
    }

    /**
     * SDT_UNKNOWN when out of range or when there are no globals.
     */
    public byte getGlobalType(int index) {
        if(this.global != null && index >= 0 && index < this.global.size()) {
            return this.global.get(index).type;
        }
        return SDT_UNKNOWN;
    }

    /**
     * Only numeric slots give their value; a text slot or a bad index gives ERROR.
     */
    public int getGlobalValue(int index) {
        if(this.global != null && index >= 0 && index < this.global.size()) {
            if(this.global.get(index).type == SDT_CONST) {
                return this.global.get(index).value;
            }
        }
        return ERROR;
    }

    /**
     * Only text slots give their string; anything else gives null.
     */
    public String getGlobalString(int index) {
        if(this.global != null && index >= 0 && index < this.global.size()) {
            if(this.global.get(index).type == SDT_GLOBAL_STRING) {
                return this.global.get(index).string;
            }
        }
        return null;
    }



    // =========================================================================
    // Execute
    // =========================================================================
    public boolean execute(int id) {
        Code target = getCode(id);
        if(target != null) {
            return target.execute();
        }
        return false;
    }

    /**
     * Sets the value a suspended FUNC pushes on resume. It must come after the escaping call and
     * before the next execute, because the escape itself sets escapeRet back to 0.
     */
    public boolean setEscapeReturn(int id, int value) {
        Code target = getCode(id);
        if(target != null) {
            target.setEscapeReturn(value);
            return true;
        }
        return false;
    }



    // =========================================================================
    // ScriptMachine, Code
    // =========================================================================
    private static final byte[] operandFlags = {
        // (bit 0: has operand A, bit 1: has operand B)
        0x03,   // (0) SMCT_LOAD
        0x03,   // (1) SMCT_PUSH
        0x00,   // (2) SMCT_POP
        0x00,   // (3) SMCT_ASGN
        0x00,   // (4) SMCT_ADD
        0x00,   // (5) SMCT_SUB
        0x00,   // (6) SMCT_MUL
        0x00,   // (7) SMCT_DIV
        0x00,   // (8) SMCT_MOD
        0x00,   // (9) SMCT_INC
        0x00,   // (10) SMCT_DEC
        0x00,   // (11) SMCT_AND
        0x00,   // (12) SMCT_OR
        0x00,   // (13) SMCT_XOR
        0x00,   // (14) SMCT_NOT
        0x00,   // (15) SMCT_LSHIFT
        0x00,   // (16) SMCT_RSHIFT
        0x00,   // (17) SMCT_RZSHIFT
        0x01,   // (18) SMCT_CMP
        0x02,   // (19) SMCT_JMP
        0x03,   // (20) SMCT_TJMP
        0x03,   // (21) SMCT_FJMP
        0x00,   // (22) SMCT_INVT
        0x01,   // (23) SMCT_REGWRITE
        0x01,   // (24) SMCT_REGREAD
        0x03,   // (25) SMCT_FUNC
        0x00,   // (26) SMCT_RET
        0x02,   // (27) SMCT_LABEL
    };

    /**
     * One loaded code unit: parallel arrays of opcodes and operands, all the same length, whose
     * operand presence was decided by operandFlags at load time, plus a string-id table and local
     * slots. ptr carries the position between execute calls, and isEscaped with escapeRet carry a
     * suspended host call across them.
     */
    public class Code {

        /**
         * Comparison kinds carried in operand A of CMP.
         */
        private static final byte SOT_EQEQ = 0;
        private static final byte SOT_NOTEQ = 1;
        private static final byte SOT_LT = 2;
        private static final byte SOT_LE = 3;
        private static final byte SOT_GT = 4;
        private static final byte SOT_GE = 5;

        /**
         * Opcode numbers; each also indexes operandFlags when the code is loaded.
         */
        private static final byte SMCT_LOAD = 0;
        private static final byte SMCT_PUSH = 1;
        private static final byte SMCT_POP = 2;
        private static final byte SMCT_ASGN = 3;
        private static final byte SMCT_ADD = 4;
        private static final byte SMCT_SUB = 5;
        private static final byte SMCT_MUL = 6;
        private static final byte SMCT_DIV = 7;
        private static final byte SMCT_MOD = 8;
        private static final byte SMCT_INC = 9;
        private static final byte SMCT_DEC = 10;
        private static final byte SMCT_AND = 11;
        private static final byte SMCT_OR = 12;
        private static final byte SMCT_XOR = 13;
        private static final byte SMCT_NOT = 14;
        private static final byte SMCT_LSHIFT = 15;
        private static final byte SMCT_RSHIFT = 16;
        private static final byte SMCT_RZSHIFT = 17;
        private static final byte SMCT_CMP = 18;
        private static final byte SMCT_JMP = 19;
        private static final byte SMCT_TJMP = 20;
        private static final  byte SMCT_FJMP = 21;
        private static final byte SMCT_INVT = 22;
        private static final byte SMCT_REGWRITE = 23;
        private static final byte SMCT_REGREAD = 24;
        private static final byte SMCT_FUNC = 25;
        private static final byte SMCT_RET = 26;
        private static final byte SMCT_LABEL = 27;

        private static final byte SMCT_UNKNOWN = 127;

        private int id;
        /**
         * Set at the start of every execute and cleared only when the run reaches its end.
         */
        private boolean isExecuted;
        /**
         * Index of the instruction to run next; left on a FUNC when the host escapes.
         */
        private int ptr;

        private byte[] opcodes;
        private int[] operandsA;
        private int[] operandsB;
        /**
         * True between a host returning RET_ESCAPE and the resumed FUNC pushing escapeRet.
         */
        private boolean isEscaped;
        private int escapeRet;

        /**
         * Values tagged STRING index this table, and its entries go to vmGetString.
         */
        private int[] stringIds;

        /**
         * Null when the unit declares no locals, in which case every local access takes the
         * out-of-range path.
         */
        private ArrayList<Data> locals;

        private Code() {
            this.id = EMPTY_ID;
            this.isExecuted = false;
            this.ptr = 0;
            this.opcodes = null;
            this.operandsA = null;
            this.operandsB = null;
            this.isEscaped = false;
            this.escapeRet = 0;

            this.stringIds = null;

            this.locals = null;
        }

        /**
         * As an inner class, the code draws its id from the enclosing VM during load.
         */
        private Code(DataBuffer data) {
            load(data);
        }

        /**
         * Clears state through unload, then reads a variable-length instruction count and, per
         * instruction, an opcode byte followed by operand A and then B only when operandFlags says
         * they exist; absent operands are 0. So PUSH (0x03) reads a byte and two numbers, JMP
         * (0x02) a byte and B, POP just a byte. Then come a string-id count with its ids and a
         * local count. Returns the new id.
         */
        private int load(DataBuffer data) {
            unload();
            this.id = getNextID();
            this.isExecuted = false;
            this.ptr = 0;

            int count;
            int i;

            // Operands
            count = data.readVariable();
            opcodes = new byte[count];
            operandsA = new int[count];
            operandsB = new int[count];
            for(i = 0; i < count; i++) {
                opcodes[i] = data.readByte();
                // Bit 0 of the flags means operand A is present, bit 1 operand B.
                operandsA[i] = ((operandFlags[opcodes[i]] & 0x01) != 0) ? data.readVariable() : 0;
                operandsB[i] = ((operandFlags[opcodes[i]] & 0x02) != 0) ? data.readVariable() : 0;
            }

            // String ID
            count = data.readVariable();
            stringIds = new int[count];
            for(i = 0; i < count; i++) {
                stringIds[i] = data.readVariable();
            }

            // Local
            count = data.readVariable();
            // Locals start as CONST 0.
            if(count > 0) {
                locals = new ArrayList<Data>(count);
                for(i = 0; i < count; i++) {
                    locals.add(new Data());
                }
            } else {
                locals = null;
            }

            return id;
        }

        /**
         * Resets every field and drops the arrays; the id becomes EMPTY_ID, which isCodeExecute()
         * skips.
         */
        private void unload() {
            this.id = EMPTY_ID;
            this.isExecuted = false;
            this.ptr = 0;
            this.opcodes = null;
            this.operandsA = null;
            this.operandsB = null;
            this.isEscaped = false;
            this.escapeRet = 0;

            this.stringIds = null;

            if(this.locals != null) {
                this.locals.clear();
            }
            this.locals = null;
        }

        public int getID() {
            return id;
        }

        private boolean isExecute() {
            return isExecuted;
        }

        /**
         * Runs from ptr until the last instruction is passed or a host call escapes. Starting from
         * a finished position rewinds to 0 and zeroes locals, so locals survive a suspension but
         * start fresh on each full run. After each instruction ptr moves on by one unless the loop
         * was stopped by an escape, which keeps ptr on the FUNC for the resume.
         */
        private boolean execute() {
            isExecuted = true;

            if(ptr >= opcodes.length) {
                // execute end
                ptr = 0;

                // locals clear
                if(locals != null) {
                    for(Data l : locals) {
                        l.type = SDT_CONST;
                        l.value = 0;
                    }
                }
            }

            // A code with no instructions ends at once.
            boolean isLoop = ptr < opcodes.length;
            while(isLoop) {
                byte opcode = opcodes[ptr];
                int opA = operandsA[ptr];
                int opB = operandsB[ptr];

                switch(opcode) {
                // Pushes a reference to a storage slot rather than its content, for use as the
                // target of a later ASGN; CONST and STRING have no slot, so nothing is pushed.
                // LOAD LOCAL 2 pushes (LOCAL, 2).
                case SMCT_LOAD: {
                    if(opA != SDT_CONST && opA != SDT_STRING) {
                        pushAddress((byte)opA, opB);
                    }
                    break;
                }
                // Pushes the content named by operand A and index B.
                case SMCT_PUSH: {
                    switch(opA) {
                    case SDT_CONST: {
                        pushInt(opB);
                        break;
                    }
                    // Strings are pushed as references; their text is looked up only when an Arg
                    // or ASGN reads them.
                    case SDT_STRING:
                    case SDT_GLOBAL_STRING: {
                        pushAddress((byte)opA, opB);
                        break;
                    }
                    // Pushes the flag's current bit as CONST 1 or 0.
                    case SDT_FLAG: {
                        pushBoolean(getFlag(opB));
                        break;
                    }
                    case SDT_LOCAL: {
                        // The local's own tag is copied; a local holding another tag, or an
                        // out-of-range index, pushes nothing.
                        switch(getLocalType(opB)) {
                        case SDT_CONST: {
                            pushInt(getLocalValue(opB));
                            break;
                        }
                        case SDT_STRING: {
                            pushAddress(SDT_STRING, getLocalValue(opB));
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            pushAddress(SDT_GLOBAL_STRING, getLocalValue(opB));
                            break;
                        }
                        case SDT_UNKNOWN:
                        default:{
                            break;
                        }
                        }
                        break;
                    }
                    // A text global is pushed as a reference to its slot; a numeric one pushes its
                    // value, which is ERROR for a bad index.
                    case SDT_GLOBAL: {
                        if(getGlobalType(opB) == SDT_GLOBAL_STRING) {
                            pushAddress(SDT_GLOBAL_STRING, opB);
                        } else {
                            pushInt(getGlobalValue(opB));
                        }
                        break;
                    }
                    case SDT_UNKNOWN:
                    default: {
                        break;
                    }
                    }
                    break;
                }
                case SMCT_POP: {
                    pop();
                    break;
                }
                // Expects [..., target reference, source] on top: reads the source's type and
                // value and removes it, then reads the target's index and type and removes it,
                // then pushes the stored value read back from the target. LOAD LOCAL 1, PUSH CONST
                // 5, ASGN leaves local 1 as (CONST, 5) and (CONST, 5) on the stack.
                case SMCT_ASGN: {
                    byte type = popType(false);
                    int value = popValue(true);
                    int index = popValue(false);
                    switch(popType(true)) {
                    // Targets of these kinds have no storage, so both entries are consumed and
                    // nothing is pushed.
                    case SDT_CONST: {
                        break;
                    }
                    case SDT_STRING: {
                        break;
                    }
                    // Any nonzero source sets the flag; the read-back push gives 0 when the index
                    // is out of range.
                    case SDT_FLAG: {
                        setFlag(index, value != 0);
                        pushBoolean(getFlag(index));
                        break;
                    }
                    case SDT_LOCAL: {
                        // The source's tag is copied too, so a local can hold a string reference,
                        // for example (STRING, 3) pointing at stringIds entry 3.
                        setLocal(index, type, value);
                        switch(getLocalType(index)) {
                        case SDT_CONST: {
                            pushInt(getLocalValue(index));
                            break;
                        }
                        case SDT_STRING: {
                            pushAddress(SDT_STRING, getLocalValue(index));
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            pushAddress(SDT_GLOBAL_STRING, getLocalValue(index));
                            break;
                        }
                        // Also reached when setLocal failed: the tag reads as UNKNOWN and the
                        // value as ERROR, which is what gets pushed.
                        case SDT_UNKNOWN:
                        default: {
                            pushInt(getLocalValue(index));
                            break;
                        }
                        }
                        break;
                    }
                    // Text sources are copied into the global as actual text, resolved now, so the
                    // global keeps it after this code is unloaded.
                    case SDT_GLOBAL:
                    case SDT_GLOBAL_STRING: {
                        switch(type) {
                        case SDT_STRING: {
                            // A STRING value indexes this code's stringIds.
                            setGlobal(index, getLocalString(value));
                            pushAddress(SDT_GLOBAL_STRING, index);
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            setGlobal(index, getGlobalString(value));
                            pushAddress(SDT_GLOBAL_STRING, index);
                            break;
                        }
                        // Every other source stores its raw value as a number; for a reference
                        // entry that is the index it carries.
                        case SDT_CONST:
                        case SDT_FLAG:
                        case SDT_LOCAL:
                        case SDT_GLOBAL:
                        case SDT_UNKNOWN:
                        default: {
                            setGlobal(index, value);
                            pushInt(getGlobalValue(index));
                            break;
                        }
                        }
                        break;
                    }
                    case SDT_UNKNOWN:
                    default: {
                        break;
                    }
                    }
                    break;
                }
                // Both operands must be CONST and the order is second-from-top op top. If either
                // isn't CONST, the top is already gone, the other stays and nothing is pushed. The
                // other binary opcodes follow this same pattern, and int arithmetic wraps on
                // overflow.
                case SMCT_ADD: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) + value);
                    }
                    break;
                }
                case SMCT_SUB: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) - value);
                    }
                    break;
                }
                case SMCT_MUL: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) * value);
                    }
                    break;
                }
                // Java division truncates toward zero: 7 and -2 give -3. With a zero divisor the
                // top is removed, the error is reported, the left operand stays and the run goes
                // on.
                case SMCT_DIV: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(value != 0) {
                        if(type == SDT_CONST && popType(false) == SDT_CONST) {
                            pushInt(popValue(true) / value);
                        }
                    } else {
                        error("DIVIDE BY ZERO");
                    }
                    break;
                }
                // The remainder takes the left operand's sign: -7 and 2 give -1.
                case SMCT_MOD: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(value != 0) {
                        if(type == SDT_CONST && popType(false) == SDT_CONST) {
                            pushInt(popValue(true) % value);
                        }
                    } else {
                        error("DIVIDE BY ZERO");
                    }
                    break;
                }
                // A non-CONST top is left on the stack untouched; DEC, NOT and INVT behave the
                // same way.
                case SMCT_INC: {
                    if(popType(false) == SDT_CONST) {
                        pushInt(popValue(true) + 1);
                    }
                    break;
                }
                case SMCT_DEC: {
                    if(popType(false) == SDT_CONST) {
                        pushInt(popValue(true) - 1);
                    }
                    break;
                }
                case SMCT_AND: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) & value);
                    }
                    break;
                }
                case SMCT_OR: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) | value);
                    }
                    break;
                }
                case SMCT_XOR: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) ^ value);
                    }
                    break;
                }
                // Bitwise complement: 0 becomes -1.
                case SMCT_NOT: {
                    if(popType(false) == SDT_CONST) {
                        pushInt(~popValue(true));
                    }
                    break;
                }
                // Java uses only the low five bits of the shift count, so 1 shifted by 33 gives 2.
                case SMCT_LSHIFT: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) << value);
                    }
                    break;
                }
                // Arithmetic shift keeps the sign: -8 shifted by 1 gives -4.
                case SMCT_RSHIFT: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) >> value);
                    }
                    break;
                }
                // Fills with zeros: -8 shifted by 28 gives 15.
                case SMCT_RZSHIFT: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        pushInt(popValue(true) >>> value);
                    }
                    break;
                }
                // Operand A picks the comparison and the result is pushed as 1 or 0; 3 and 5 with
                // SOT_LT push 1. With an unmatched kind only the top is consumed and nothing is
                // pushed.
                case SMCT_CMP: {
                    byte type = popType(false);
                    int value = popValue(true);
                    if(type == SDT_CONST && popType(false) == SDT_CONST) {
                        switch(opA) {
                        case SOT_EQEQ: {
                            pushBoolean(popValue(true) == value);
                            break;
                        }
                        case SOT_NOTEQ: {
                            pushBoolean(popValue(true) != value);
                            break;
                        }
                        case SOT_LT: {
                            pushBoolean(popValue(true) < value);
                            break;
                        }
                        case SOT_LE: {
                            pushBoolean(popValue(true) <= value);
                            break;
                        }
                        case SOT_GT: {
                            pushBoolean(popValue(true) > value);
                            break;
                        }
                        case SOT_GE: {
                            pushBoolean(popValue(true) >= value);
                            break;
                        }
                        }
                    }
                    break;
                }
                case SMCT_JMP: {
                    // ptr lands on the label itself, and the increment after the switch moves on
                    // to the instruction after it.
                    ptr = findLabel(opB);
                    break;
                }
                // Consumes the condition. When it is true, a nonzero operand A pushes 1 back so
                // the result is still on the stack at the target, and control jumps; when false,
                // execution falls through with the condition gone.
                case SMCT_TJMP: {
                    if(popBoolean(true)) {
                        if(opA != 0) {
                            pushBoolean(true);
                        }
                        ptr = findLabel(opB);
                    }
                    break;
                }
                // Mirror of TJMP: jumps on false, optionally leaving 0 on the stack.
                case SMCT_FJMP: {
                    if(!popBoolean(true)) {
                        if(opA != 0) {
                            pushBoolean(false);
                        }
                        ptr = findLabel(opB);
                    }
                    break;
                }
                // Negation wraps, so Integer.MIN_VALUE stays Integer.MIN_VALUE.
                case SMCT_INVT: {
                    if(popType(false) == SDT_CONST) {
                        pushInt(-popValue(true));
                    }
                    break;
                }
                // Moves the top entry, tag included, into register opA; registers are shared by
                // every code and keep their values across runs.
                case SMCT_REGWRITE: {
                    byte type = popType(false);
                    int value = popValue(true);
                    setRegister(opA, type, value);
                    break;
                }
                // Pushes a copy of the register's tag and value and leaves the register as it was.
                case SMCT_REGREAD: {
                    pushAddress(getRegisterType(opA), getRegisterValue(opA));
                    break;
                }
                // Calls host function opB with the top opA entries as arguments. On RET_ESCAPE the
                // arguments stay on the stack and the loop stops with ptr still here; the next
                // execute re-runs this instruction, finds isEscaped, drops the arguments, pushes
                // escapeRet and clears the flag.
                case SMCT_FUNC: {
                    if(isEscaped) {
                        pop(Math.min(opA, stack.size()));
                        pushInt(escapeRet);
                        isEscaped = false;
                    } else {
                        int argSize = opA;
                        // With fewer entries than opA the count shrinks to fit: opA 3 with 2
                        // entries gives argPtr -1, so argSize becomes 2 and argPtr 0.
                        int argPtr = stack.size() - argSize;

                        if(argPtr < 0) {
                            argSize += argPtr;
                            argPtr = 0;
                        } else if(argPtr + argSize > stack.size()) {
                            argSize -= (argPtr + argSize) - stack.size();
                        }

                        // Arg holds the same Data objects as the stack, so the host reads them
                        // while they are still on it.
                        int ret = functionClass.vmFunction(this, opB, new Arg(argPtr, argSize));
                        if(ret == Function.RET_ESCAPE) {
                            isEscaped = true;
                            escapeRet = 0;
                            isLoop = false;
                        } else {
                            // Normal return: the arguments are dropped and the result pushed as
                            // CONST, so two arguments leave the stack one entry shorter.
                            pop(argSize);
                            pushInt(ret);
                        }
                    }
                    break;
                }
                // A jump target marker; its operand B is the label number findLabel matches.
                case SMCT_LABEL: {
                    // nothing
                    break;
                }
                // The error is only reported and execution continues; opcode values without a case
                // do nothing.
                case SMCT_UNKNOWN: {
                    error("UNKNOWN CODE");
                    break;
                }
                }

                // next step
                if(isLoop) {
                    // Skipped after an escape so the resume re-runs the same FUNC.
                    ptr++;
                    if(ptr >= opcodes.length) {
                        // execute end
                        isLoop = false;
                    } else {
                        // not end
                        isLoop = true;
                    }
                }
            }

            // Only a run that passed the last instruction clears isExecuted and notifies the host;
            // ptr stays at the length so the next execute rewinds.
            if(ptr >= opcodes.length) {
                // execute end
                isExecuted = false;
                functionClass.vmExecuteEnd(this);
            }
            return true;
        }

        /**
         * Linear scan from the start returning the first LABEL whose operand B matches, so each
         * jump costs time in proportion to the code's length.
         */
        private int findLabel(int label) {
            int i;
            for(i = 0; i < opcodes.length; i++) {
                if(opcodes[i] == SMCT_LABEL && operandsB[i] == label) {
                    return i;
                }
            }
            return ERROR;
        }

        /**
         * False, with nothing stored, when there are no locals or the index is out of range.
         */
        private boolean setLocal(int index, byte type, int value) {
            if(locals != null && index >= 0 && index < locals.size()) {
                locals.get(index).type = type;
                locals.get(index).value = value;
                return true;
            }
            return false;
        }

        /**
         * SDT_UNKNOWN when out of range or when there are no locals.
         */
        private byte getLocalType(int index) {
            if(locals != null && index >= 0 && index < locals.size()) {
                return locals.get(index).type;
            }
            return SDT_UNKNOWN;
        }

        /**
         * Gives the stored value whatever the kind: a number for CONST, an index into stringIds
         * for STRING and a global's index for GLOBAL_STRING. Out of range gives ERROR.
         */
        private int getLocalValue(int index) {
            if(locals != null && index >= 0 && index < locals.size()) {
                return locals.get(index).value;
            }
            return ERROR;
        }

        /**
         * Indexes this code's string table, not the locals, and asks the host for the text; null
         * when out of range.
         */
        private String getLocalString(int index) {
            if(index >= 0 && index < stringIds.length) {
                return functionClass.vmGetString(stringIds[index]);
            }
            return null;
        }

        /**
         * Read only by a resumed FUNC.
         */
        private void setEscapeReturn(int value) {
            escapeRet = value;
        }



        // =====================================================================
        // Argument
        // =====================================================================
        public class Arg {
            /**
             * References to the argument entries of the current call; null when the range given
             * was empty or didn't fit the stack.
             */
            private ArrayList<Data> stack;

            /**
             * Copies length entries walking forward from offset on the VM stack; a length of zero
             * leaves the view empty.
             */
            private Arg(int offset, int length) {
                if(ScriptVM.this.stack != null && offset >= 0 && length > 0 && offset + length <= ScriptVM.this.stack.size()) {
                    stack = new ArrayList<Data>(length);

                    ListIterator<Data> iterator = ScriptVM.this.stack.listIterator(offset);
                    for(int i = 0; i < length; i++) {
                        stack.add(iterator.next());
                    }
                } else {
                    stack = null;
                }
            }

            /**
             * 0 for an empty view.
             */
            public int size() {
                if(stack != null) {
                    return stack.size();
                }
                return 0;
            }

            /**
             * The one argument at index as text.
             */
            public String getString(int index) {
                return getString(index, 1);
            }

            /**
             * Joins every argument from index to the last; if the text of a string id were "HP "
             * and the next argument CONST 5, the result would be "HP 5".
             */
            public String getStringAll(int index) {
                return getString(index, size() - index);
            }

            /**
             * Converts each entry by its tag and joins them with no separator; an invalid range
             * gives "". References are resolved now, so locals, flags and globals give their
             * current contents.
             */
            public String getString(int index, int size) {
                StringBuilder ret = new StringBuilder();

                if(stack != null && index >= 0 && index + size <= stack.size()) {
                    for(int i = 0; i < size; i++) {
                        switch(stack.get(index + i).type) {
                        case SDT_CONST: {
                            ret.append(stack.get(index + i).value);
                            break;
                        }
                        case SDT_STRING: {
                            // If the host returns null for the id, StringBuilder appends the four
                            // letters "null".
                            ret.append(getLocalString(stack.get(index + i).value));
                            break;
                        }
                        case SDT_FLAG: {
                            // Flags print as "1" or "0".
                            ret.append((ScriptVM.this.getFlag(stack.get(index + i).value)) ? "1" : "0");
                            break;
                        }
                        case SDT_LOCAL: {
                            // Follows the local's tag one level: text for string tags, otherwise
                            // its number, which is ERROR's digits for a bad local index.
                            switch(getLocalType(stack.get(index + i).value)) {
                            case SDT_STRING: {
                                ret.append(getLocalString(getLocalValue(stack.get(index + i).value)));
                                break;
                            }
                            case SDT_GLOBAL_STRING: {
                                String s = ScriptVM.this.getGlobalString(getLocalValue(stack.get(index + i).value));
                                // Global text that is null is left out rather than printed.
                                if(s != null) {
                                    ret.append(s);
                                }
                                break;
                            }
                            case SDT_CONST:
                            case SDT_FLAG:
                            case SDT_LOCAL:
                            case SDT_GLOBAL:
                            case SDT_UNKNOWN:
                            default: {
                                ret.append(getLocalValue(stack.get(index + i).value));
                                break;
                            }
                            }
                            break;
                        }
                        // Text slots give their text, numeric slots their number.
                        case SDT_GLOBAL: {
                            if(ScriptVM.this.getGlobalType(stack.get(index + i).value) == SDT_GLOBAL_STRING) {
                                String s = ScriptVM.this.getGlobalString(stack.get(index + i).value);
                                if(s != null) {
                                    ret.append(s);
                                }
                            } else {
                                ret.append(ScriptVM.this.getGlobalValue(stack.get(index + i).value));
                            }
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            String s = ScriptVM.this.getGlobalString(stack.get(index + i).value);
                            if(s != null) {
                                ret.append(s);
                            }
                            break;
                        }
                        case SDT_UNKNOWN:
                        default: {
                            break;
                        }
                        }
                    }
                }
                return ret.toString();
            }

            /**
             * Strings are true when not null and not empty, numbers when nonzero; a bad index or
             * unknown tag gives false.
             */
            public boolean getBool(int index) {
                boolean ret = false;

                if(stack != null && index >= 0 && index < stack.size()) {
                    switch(stack.get(index).type) {
                    case SDT_CONST: {
                        ret = (stack.get(index).value != 0);
                        break;
                    }
                    case SDT_STRING: {
                        String s = getLocalString(stack.get(index).value);
                        ret = (s != null && s.length() > 0);
                        break;
                    }
                    case SDT_FLAG: {
                        ret = ScriptVM.this.getFlag(stack.get(index).value);
                        break;
                    }
                    case SDT_LOCAL: {
                        switch(getLocalType(stack.get(index).value)) {
                        case SDT_STRING: {
                            String s = getLocalString(getLocalValue(stack.get(index).value));
                            ret = (s != null && s.length() > 0);
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            String s = ScriptVM.this.getGlobalString(getLocalValue(stack.get(index).value));
                            ret = (s != null && s.length() > 0);
                            break;
                        }
                        case SDT_CONST:
                        case SDT_FLAG:
                        case SDT_LOCAL:
                        case SDT_GLOBAL:
                        case SDT_UNKNOWN:
                        default: {
                            ret = (getLocalValue(stack.get(index).value) != 0);
                            break;
                        }
                        }
                        break;
                    }
                    case SDT_GLOBAL: {
                        if(ScriptVM.this.getGlobalType(stack.get(index).value) == SDT_GLOBAL_STRING) {
                            String s = ScriptVM.this.getGlobalString(stack.get(index).value);
                            ret = (s != null && s.length() > 0);
                        } else {
                            ret = (ScriptVM.this.getGlobalValue(stack.get(index).value) != 0);
                        }
                        break;
                    }
                    case SDT_GLOBAL_STRING: {
                        String s = ScriptVM.this.getGlobalString(stack.get(index).value);
                        ret = (s != null && s.length() > 0);
                        break;
                    }
                    case SDT_UNKNOWN:
                    default: {
                        break;
                    }
                    }
                }
                return ret;
            }

            /**
             * Numbers are returned as stored, flags as 1 or 0, and strings are parsed with
             * Integer.valueOf, which throws NumberFormatException on text that isn't a whole
             * number. A bad index gives 0, and a missing string leaves 0.
             */
            public int getInt(int index) {
                int ret = 0;

                if(stack != null && index >= 0 && index < stack.size()) {
                    switch(stack.get(index).type) {
                    case SDT_CONST: {
                        ret = stack.get(index).value;
                        break;
                    }
                    case SDT_STRING: {
                        String s = getLocalString(stack.get(index).value);
                        if(s != null) {
                            ret = Integer.valueOf(s);
                        }
                        break;
                    }
                    case SDT_FLAG: {
                        ret = (ScriptVM.this.getFlag(stack.get(index).value)) ? 1 : 0;
                        break;
                    }
                    case SDT_LOCAL: {
                        switch(getLocalType(stack.get(index).value)) {
                        case SDT_STRING: {
                            String s = getLocalString(getLocalValue(stack.get(index).value));
                            if(s != null) {
                                ret = Integer.valueOf(s);
                            }
                            break;
                        }
                        case SDT_GLOBAL_STRING: {
                            String s = ScriptVM.this.getGlobalString(getLocalValue(stack.get(index).value));
                            if(s != null) {
                                ret = Integer.valueOf(s);
                            }
                            break;
                        }
                        case SDT_CONST:
                        case SDT_FLAG:
                        case SDT_LOCAL:
                        case SDT_GLOBAL:
                        case SDT_UNKNOWN:
                        default: {
                            ret = getLocalValue(stack.get(index).value);
                            break;
                        }
                        }
                        break;
                    }
                    case SDT_GLOBAL: {
                        if(ScriptVM.this.getGlobalType(stack.get(index).value) == SDT_GLOBAL_STRING) {
                            String s = ScriptVM.this.getGlobalString(stack.get(index).value);
                            if(s != null) {
                                ret = Integer.valueOf(s);
                            }
                        } else {
                            ret = ScriptVM.this.getGlobalValue(stack.get(index).value);
                        }
                        break;
                    }
                    case SDT_GLOBAL_STRING: {
                        String s = ScriptVM.this.getGlobalString(stack.get(index).value);
                        if(s != null) {
                            ret = Integer.valueOf(s);
                        }
                        break;
                    }
                    case SDT_UNKNOWN:
                    default: {
                        break;
                    }
                    }
                }
                return ret;
            }

            /**
             * Narrowing keeps the low 8 bits: 300 becomes 44.
             */
            public byte getByte(int index) {
                return (byte)getInt(index);
            }

            /**
             * Narrowing keeps the low 16 bits: 70000 becomes 4464.
             */
            public short getShort(int index) {
                return (short)getInt(index);
            }

            /**
             * True for string references, including a local or global slot currently holding text;
             * false for everything else and for a bad index.
             */
            public boolean isString(int index) {
                if(stack != null && index >= 0 && index < stack.size()) {
                    switch(stack.get(index).type) {
                    case SDT_CONST: {
                        return false;
                    }
                    case SDT_STRING: {
                        return true;
                    }
                    case SDT_FLAG: {
                        return false;
                    }
                    case SDT_LOCAL: {
                        switch(getLocalType(stack.get(index).value)) {
                        case SDT_STRING:
                        case SDT_GLOBAL_STRING: {
                            return true;
                        }
                        case SDT_CONST:
                        case SDT_FLAG:
                        case SDT_LOCAL:
                        case SDT_GLOBAL:
                        case SDT_UNKNOWN:
                        default: {
                            return false;
                        }
                        }
                    }
                    case SDT_GLOBAL: {
                        return (ScriptVM.this.getGlobalType(stack.get(index).value) == SDT_GLOBAL_STRING);
                    }
                    case SDT_GLOBAL_STRING: {
                        return true;
                    }
                    case SDT_UNKNOWN:
                    default: {
                        break;
                    }
                    }
                }
                return false;
            }
        }
    }



    // =========================================================================
    // Log
    // =========================================================================
    private void error(String message) {
        // Wraps the message in a fixed prefix and suffix before handing it to the host.
        functionClass.vmError("***** ScriptVM ERROR : " + message + " *****");
    }

}
