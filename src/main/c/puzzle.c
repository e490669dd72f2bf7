/*
 * The native library "puzzle" behind com.lanvinex.zebra.NativePuzzle.generateRules.
 *
 * puzzle is a solution laid out as a puzzle code begins: rows, cols, then values[row][col] row by
 * row. The rules come back as the numbers that Puzzle.toStringCode writes for them, drawn the way
 * Puzzle.addARule draws them, each true of the solution.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>

JNIEXPORT jobjectArray JNICALL Java_com_lanvinex_zebra_NativePuzzle_generateRules(
		JNIEnv *env, jobject self, jintArray puzzle, jint numberOfRules, jint maxComplexity)
{
	static int seeded = 0;
	if (!seeded) {
		srand((unsigned)time(NULL));
		seeded = 1;
	}
	if (maxComplexity > 3)
		maxComplexity = 3;

	jint *p = (*env)->GetIntArrayElements(env, puzzle, NULL);
	const int rows = p[0], cols = p[1];
	const jint *values = p + 2;
	jobjectArray result = (*env)->NewObjectArray(env, numberOfRules,
			(*env)->FindClass(env, "[I"), NULL);

	for (int n = 0; n < numberOfRules; n++) {
		/* As in addARule, each type but position is drawn twice as often: 0, 1 1, 2 2, 3 3. */
		const int type = (rand() % (2 * maxComplexity + 1) + 1) / 2;
		int row1 = rand() % rows, row2 = rand() % rows;
		int col1 = rand() % cols, col2;
		jint rule[5];
		int size = 5;

		switch (type) {
		case 0: /* Position */
			rule[1] = row1;
			rule[2] = col1;
			rule[3] = values[row1 * cols + col1];
			size = 4;
			break;
		case 1: /* Same */
			while (row2 == row1)
				row2 = rand() % rows;
			col2 = col1;
			break;
		case 2: /* Next: the second column is adjacent to the first */
			col2 = col1 == 0 ? 1 : col1 - 1;
			if (rand() % 2) {
				col2 = col1;
				col1 = col1 == 0 ? 1 : col1 - 1;
			}
			break;
		default: /* Left: the first cell is the left one */
			do
				col2 = rand() % cols;
			while (col2 == col1);
			if (col1 > col2) {
				const int tmp = col1;
				col1 = col2;
				col2 = tmp;
			}
			break;
		}
		rule[0] = type;
		if (type != 0) {
			rule[1] = row1;
			rule[2] = values[row1 * cols + col1];
			rule[3] = row2;
			rule[4] = values[row2 * cols + col2];
		}

		jintArray r = (*env)->NewIntArray(env, size);
		(*env)->SetIntArrayRegion(env, r, 0, size, rule);
		(*env)->SetObjectArrayElement(env, result, n, r);
		(*env)->DeleteLocalRef(env, r);
	}

	(*env)->ReleaseIntArrayElements(env, puzzle, p, JNI_ABORT);
	return result;
}
